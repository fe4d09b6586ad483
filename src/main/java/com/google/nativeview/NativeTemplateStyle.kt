package com.google.nativeview

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable

/**
 * Looks for the template views' texts. Null typefaces and backgrounds leave the layout's own;
 * colours and sizes (sp) are always applied by setStyles.
 */
class NativeTemplateStyle {
    var mainBackgroundColor: ColorDrawable? = null

    /**
     * All four slots share these rules: null typeface or background keeps the layout's own.
     */
    var primaryTextTypeface: Typeface? = null
    /**
     * Unset colours and sizes are still applied: black text at 14sp in every slot.
     */
    var primaryTextTypefaceColor: Int = Color.BLACK
    var primaryTextSize: Float = 14f
    var primaryTextBackgroundColor: ColorDrawable? = null

    var secondaryTextTypeface: Typeface? = null
    var secondaryTextTypefaceColor: Int = Color.BLACK
    var secondaryTextSize: Float = 14f
    var secondaryTextBackgroundColor: ColorDrawable? = null

    var tertiaryTextTypeface: Typeface? = null
    var tertiaryTextTypefaceColor: Int = Color.BLACK
    var tertiaryTextSize: Float = 14f
    var tertiaryTextBackgroundColor: ColorDrawable? = null

    var callToActionTextTypeface: Typeface? = null
    var callToActionTypefaceColor: Int = Color.BLACK
    var callToActionTextSize: Float = 14f
    var callToActionBackgroundColor: ColorDrawable? = null
}

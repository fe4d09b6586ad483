// Stand-in for com.wang.avi.AVLoadingIndicatorView (not served by any registry): a plain View
// without the vendor's animations; show() makes it visible, hide() removes it from the layout.
package com.wang.avi

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AVLoadingIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }
}

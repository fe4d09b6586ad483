package com.lanterel.vpn.ui

import android.app.Activity
import android.content.Intent

/** Opens AdActivity for a result: the native ad when isNative, else an interstitial. */
fun toAdActivity(context: Activity, isNative: Boolean, requestCode: Int) {
    val intent = Intent(context, AdActivity::class.java)
    intent.putExtra("isNative", isNative)
    // The result comes back to the caller through onActivityResult with the given requestCode.
    context.startActivityForResult(intent, requestCode)
}

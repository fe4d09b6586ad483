package com.lanterel.vpn.ui

import android.content.Context
import android.content.Intent

/**
 * A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which is not set here.
 */
fun toMainActivity(context: Context) {
    context.startActivity(Intent(context, MainActivity::class.java))
}

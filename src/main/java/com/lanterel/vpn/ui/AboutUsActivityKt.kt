/*
 * Starts AboutUsActivity from the given context, passing no extras.
 */
package com.lanterel.vpn.ui

import android.content.Context
import android.content.Intent

fun toAboutUsActivity(context: Context) {
    context.startActivity(Intent(context, AboutUsActivity::class.java))
}

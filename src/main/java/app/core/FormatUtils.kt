/*
 * Holds two top-level text formatters, exposed to Java as the class FormatUtils.
 */
@file:JvmName("FormatUtils")

package app.core

import java.text.NumberFormat

/**
 * 最多保留两位小数
 */
fun Double.formatDecimal(): String {
    // Follows the default locale's separators, e.g. 1234.567 gives 1,234.57 in a US locale.
    val nf = NumberFormat.getNumberInstance()
    nf.maximumFractionDigits = 2
    return nf.format(this)
}

/**
 * Takes milliseconds and drops whole days, e.g. 90061000 (one day, 1 h, 1 min, 1 s) gives
 * 01:01:01.
 */
fun formatDuration(diff: Long): String {
    var d = diff
    d %= 24 * 60 * 60 * 1000
    val hour = d / (60 * 60 * 1000)
    d %= 60 * 60 * 1000
    val minute = d / (60 * 1000)
    d %= 60 * 1000
    val second = d / 1000

    val buf = StringBuffer()
    if (hour < 10) {
        buf.append(0)
    }
    buf.append(hour).append(":")
    if (minute < 10) {
        buf.append(0)
    }
    buf.append(minute).append(":")
    if (second < 10) {
        buf.append(0)
    }
    buf.append(second)
    return buf.toString()
}

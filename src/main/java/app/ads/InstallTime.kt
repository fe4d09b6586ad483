/*
 * Time helpers for the ad limits: daysSince gives whole elapsed 24-hour days by integer division,
 * and hoursSinceInstall gives fractional hours since the package's first install time.
 */
package app.ads

import android.content.Context
import android.content.pm.PackageManager
import com.lanterel.vpn.VpnApplication
import java.util.Date

fun daysSince(time: Long): Long {
    val now = Date().time
    return (now - time) / (1000 * 60 * 60 * 24)
}

fun hoursSinceInstall(): Double {
    return (System.currentTimeMillis() - getInstallTime(VpnApplication.instance)) / 3600_000.0
}

fun getInstallTime(context: Context): Long {
    val packageManager = context.packageManager
    return try {
        packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
    } catch (e: PackageManager.NameNotFoundException) {
        // Returned instead of throwing when the package info cannot be found.
        10000000000000L
    }
}

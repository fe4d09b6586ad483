package app.rating

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/**
 * Sends the user to the store page of a package: the store app when one is installed, else the
 * web page.
 */
class RatingHelper private constructor() {

    fun requestRating(activity: Activity, packageName: String, from: String) {
        try {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            )
        } catch (e: ActivityNotFoundException) {
            // Reached when no app handles market: links; the same page is tried as a web link.
            try {
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                )
            } catch (_: ActivityNotFoundException) {
                // no browser installed either
            }
        }
    }

    /**
     * Eagerly created, and the class keeps no state, so every caller can share this one instance.
     */
    companion object {
        private val instance = RatingHelper()

        @JvmStatic
        fun getInstance(): RatingHelper = instance
    }
}

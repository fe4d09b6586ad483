// Stand-in for Firebase's FirebaseApp (firebase-common without a google-services config): the
// default app keeps the application context; initializing again returns the same app.
package com.google.firebase

import android.content.Context
import android.util.Log

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        private var default: FirebaseApp? = null

        /**
         * Never returns null, unlike Firebase when no default options can be read from resources.
         */
        @JvmStatic
        @Synchronized
        fun initializeApp(context: Context): FirebaseApp? = default ?: FirebaseApp(context.applicationContext).also {
            default = it
            Log.i("FirebaseApp", "default app initialized")
        }
    }
}

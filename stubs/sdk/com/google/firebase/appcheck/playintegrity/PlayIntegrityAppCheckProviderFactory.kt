// Stand-in for App Check's Play Integrity provider. No Play Integrity service exists on this host,
// so its provider issues a local, unsigned token (a random id, valid one hour) that no server checks.
package com.google.firebase.appcheck.playintegrity

import com.google.android.gms.tasks.Tasks
import com.google.firebase.appcheck.AppCheckProvider
import com.google.firebase.appcheck.AppCheckProviderFactory
import com.google.firebase.appcheck.AppCheckToken
import java.util.UUID

class PlayIntegrityAppCheckProviderFactory private constructor() : AppCheckProviderFactory {
    override fun create() = AppCheckProvider {
        Tasks.forResult(AppCheckToken("local-" + UUID.randomUUID(), System.currentTimeMillis() + 3_600_000L))
    }

    companion object {
        private val instance = PlayIntegrityAppCheckProviderFactory()

        @JvmStatic
        fun getInstance() = instance
    }
}

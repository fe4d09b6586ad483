// Stand-in for Firebase App Check: the installed provider factory makes the tokens; a token is
// reused until it expires unless a refresh is forced, and asking before a factory is installed fails.
package com.google.firebase.appcheck

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class AppCheckToken(private val token: String, private val expireTimeMillis: Long) {
    fun getToken() = token
    fun getExpireTimeMillis() = expireTimeMillis
}

fun interface AppCheckProvider {
    fun getToken(): Task<AppCheckToken>
}

fun interface AppCheckProviderFactory {
    fun create(): AppCheckProvider
}

class FirebaseAppCheck private constructor() {
    private var provider: AppCheckProvider? = null
    private var cached: AppCheckToken? = null

    @Synchronized
    fun installAppCheckProviderFactory(factory: AppCheckProviderFactory) {
        provider = factory.create()
        cached = null
    }

    @Synchronized
    fun getAppCheckToken(forceRefresh: Boolean): Task<AppCheckToken> {
        val current = provider ?: return Tasks.forException(IllegalStateException("No AppCheckProviderFactory installed"))
        cached?.takeIf { !forceRefresh && it.getExpireTimeMillis() > System.currentTimeMillis() }?.let { return Tasks.forResult(it) }
        return current.getToken().addOnSuccessListener { synchronized(this) { cached = it } }
    }

    companion object {
        private val instance = FirebaseAppCheck()

        @JvmStatic
        fun getInstance() = instance
    }
}

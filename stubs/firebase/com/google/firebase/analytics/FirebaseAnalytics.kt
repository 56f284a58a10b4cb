// Stands in for Firebase Analytics: an analytics service that keeps the logged events in memory.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    private val logged = mutableListOf<Pair<String, Bundle?>>()

    val events: List<Pair<String, Bundle?>>
        get() = synchronized(logged) { logged.toList() }

    fun logEvent(name: String, params: Bundle?) {
        synchronized(logged) { logged += name to params }
    }

    companion object {
        private val instance by lazy { FirebaseAnalytics() }

        // One service per process, as Firebase keeps one per app; the context is nullable like a Fragment's activity.
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun getInstance(context: Context?): FirebaseAnalytics = instance
    }
}

// Stands in for Firebase Analytics, a service that can't be had here: events are accepted and dropped.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {

    @Suppress("UNUSED_PARAMETER")
    fun logEvent(name: String, params: Bundle?) {
    }

    companion object {
        private val instance = FirebaseAnalytics()

        // The context is nullable like a Fragment's activity.
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun getInstance(context: Context?): FirebaseAnalytics = instance
    }
}

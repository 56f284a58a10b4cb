/*
 * Holds one log message and formats it as level letter, tag and message, optionally followed by
 * the throwable's stack trace.
 */
package eu.solvator.java.utils.log.base

import android.util.Log

class LogLine(val priority: Int, val tag: String, val message: String, val throwable: Throwable?) {

    fun toLogString(withThrowable: Boolean): String {
        val level = when (priority) {
            Log.ERROR -> "E"
            Log.WARN -> "W"
            Log.INFO -> "I"
            else -> "D"
        }
        // E.g. WARN, tag Net and message slow give W/Net: slow.
        val text = "$level/$tag: $message"
        return if (withThrowable && throwable != null) text + "\n" + Log.getStackTraceString(throwable) else text
    }
}

/*
 * Sends debug, warning and error messages to android.util.Log; warnings and errors are also
 * wrapped in a LogLine and handed, on the calling thread, to every registered listener. debug and
 * warn are plain aliases of d and w. The listeners sit in a copy-on-write list, so adding or
 * removing one while a line is being delivered leaves that delivery's iteration unchanged.
 */
package eu.solvator.java.utils.log

import eu.solvator.java.utils.log.base.LogLine
import java.util.concurrent.CopyOnWriteArrayList

object Log {

    private val listeners = CopyOnWriteArrayList<(LogLine) -> Unit>()

    // Listeners hear warnings and errors only.
    @JvmStatic
    fun addListener(listener: (LogLine) -> Unit) {
        listeners.add(listener)
    }

    @JvmStatic
    fun removeListener(listener: (LogLine) -> Unit) {
        listeners.remove(listener)
    }

    @JvmStatic
    @JvmOverloads
    fun d(tag: String, msg: String, throwable: Throwable? = null) {
        android.util.Log.d(tag, msg, throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun debug(tag: String, msg: String, throwable: Throwable? = null) = d(tag, msg, throwable)

    @JvmStatic
    @JvmOverloads
    fun w(tag: String, msg: String, throwable: Throwable? = null) {
        android.util.Log.w(tag, msg, throwable)
        notifyListeners(LogLine(android.util.Log.WARN, tag, msg, throwable))
    }

    @JvmStatic
    @JvmOverloads
    fun warn(tag: String, msg: String, throwable: Throwable? = null) = w(tag, msg, throwable)

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String, throwable: Throwable? = null) {
        android.util.Log.e(tag, msg, throwable)
        notifyListeners(LogLine(android.util.Log.ERROR, tag, msg, throwable))
    }

    /**
     * A listener that throws stops later listeners from hearing the line, and the exception leaves
     * w or e.
     */
    private fun notifyListeners(line: LogLine) = listeners.forEach { it(line) }
}

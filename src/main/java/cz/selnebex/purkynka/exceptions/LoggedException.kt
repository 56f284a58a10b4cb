/*
 * Wraps a log line in an unchecked exception, keeping its throwable as cause.
 */
package cz.selnebex.purkynka.exceptions

import eu.solvator.java.utils.log.base.LogLine

class LoggedException(logLine: LogLine) : RuntimeException(logLine.toLogString(false), logLine.throwable)

/*
 * One logged warning or error with priority, tag, message and time in milliseconds.
 */
package eu.solvator.utils.log.issue.notify

data class Issue(val priority: Int, val tag: String, val message: String, val time: Long)

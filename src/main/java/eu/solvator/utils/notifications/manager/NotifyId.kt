/*
 * Identifies a posted notification by group, channel and the number post gave it.
 */
package eu.solvator.utils.notifications.manager

data class NotifyId(val group: String, val channel: String, val id: Int)

/*
 * One grade: its subject's name, value, its own name and date.
 */
package cz.selnebex.purkynka.grades.data

data class Grade(val subject: String, val value: Int, val name: String, val date: String)

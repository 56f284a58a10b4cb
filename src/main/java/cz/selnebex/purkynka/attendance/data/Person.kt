/*
 * One search result: name, class and whether the person is present.
 */
package cz.selnebex.purkynka.attendance.data

class Person(val name: String, val className: String, val isAtSchool: Boolean)

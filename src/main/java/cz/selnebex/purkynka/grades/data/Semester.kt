package cz.selnebex.purkynka.grades.data

import java.util.Calendar

enum class Semester(val value: Int) {
    /**
     * value is the semester's key in the grades JSON. AUTO's 0 is never a key, so it must go
     * through get() first.
     */
    FIRST(1), SECOND(2), AUTO(0);

    // AUTO is the semester of today: the first one runs from September to January.
    fun get(): Semester = when {
        this != AUTO -> this
        // Calendar.MONTH counts from 0. Comparing with the constants keeps the range right.
        Calendar.getInstance().get(Calendar.MONTH) in Calendar.FEBRUARY..Calendar.AUGUST -> SECOND
        else -> FIRST
    }
}

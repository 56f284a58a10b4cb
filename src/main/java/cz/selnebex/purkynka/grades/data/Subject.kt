package cz.selnebex.purkynka.grades.data

data class Subject(val name: String, val grades: List<Grade>) {

    /**
     * For example, grades 1, 2 and 4 average 2.33.
     */
    companion object {
        // 0 for a subject without grades, so it never counts as bad.
        fun average(subject: Subject): Float =
                if (subject.grades.isEmpty()) 0f else subject.grades.map { it.value }.average().toFloat()
    }
}

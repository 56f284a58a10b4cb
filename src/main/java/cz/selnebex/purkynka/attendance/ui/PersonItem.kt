/*
 * List row for one Person: the name, and a present or absent text.
 */
package cz.selnebex.purkynka.attendance.ui

import android.content.Context

import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.attendance.data.Person

import eu.solvator.utils.ui.container.items.custom.CustomItem
import eu.solvator.utils.ui.container.items.custom.CustomItemViewHolder

import kotlinx.android.synthetic.main.item_attendance_person.*

class PersonItem(private val person: Person) : CustomItem() {

    override fun getLayoutResId(context: Context) = R.layout.item_attendance_person

    override fun onBindViewHolder(holder: CustomItemViewHolder, itemPosition: Int) {
        holder.txtPersonName.text = person.name
        // Both strings take the class name as their format argument, so the class shows in either
        // state.
        holder.txtPersonState.text = holder.context.getString(if (person.isAtSchool)
            R.string.text_attendance_present else R.string.text_attendance_absent, person.className)
    }
}

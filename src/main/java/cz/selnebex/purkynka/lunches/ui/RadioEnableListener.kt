/*
 * Reacts when the watched radio button becomes checked. A tagged button enables ordering and
 * disables previous and next. An untagged button reverses all three. The buttons are looked up by
 * id on every check.
 */
package cz.selnebex.purkynka.lunches.ui

import android.widget.Button
import android.widget.CompoundButton
import android.widget.RadioButton
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.lunches.data.LunchOptionsGroup

class RadioEnableListener(private val button: RadioButton,
    private val activity: LunchOptionsGroupActivity,
    private val group: LunchOptionsGroup) : CompoundButton.OnCheckedChangeListener {
  override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
    // Unchecking changes nothing.
    if (isChecked) {
      activity.findViewById<Button>(R.id.butLunchOrder)!!.isEnabled = this.button.tag != null
      activity.findViewById<Button>(R.id.butPrevious)!!.isEnabled = this.button.tag == null
      activity.findViewById<Button>(R.id.butNext)!!.isEnabled = this.button.tag == null
    }
  }
}

/*
 * Sets the activity's navigation and order buttons whenever the watched radio button becomes
 * checked. A tag on that button enables the order button and disables previous and next. No tag
 * does the reverse.
 */
package cz.selnebex.purkynka.lunches.ui

import android.widget.Button
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.lunches.data.LunchOption
import cz.selnebex.purkynka.lunches.data.LunchOptionsGroup
import kotlin.jvm.internal.Ref

class GroupRadioEnableListener(private val button: RadioButton,
    private val option: LunchOption,
    private val index: Int,
    private val radioGroup: RadioGroup,
    private val otherButton: RadioButton,
    private val selectedIndex: Ref.IntRef,
    private val activity: LunchOptionsGroupActivity,
    private val group: LunchOptionsGroup) : CompoundButton.OnCheckedChangeListener {
  override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
    // Only a check reacts. Unchecking leaves all three buttons as they are.
    if (isChecked) {
      // This reads the constructor's button, not the callback argument. Each !! throws if the
      // activity's layout lacks that id.
      activity.findViewById<Button>(R.id.butLunchOrder)!!.isEnabled = this.button.tag != null
      activity.findViewById<Button>(R.id.butPrevious)!!.isEnabled = this.button.tag == null
      activity.findViewById<Button>(R.id.butNext)!!.isEnabled = this.button.tag == null
    }
  }
}

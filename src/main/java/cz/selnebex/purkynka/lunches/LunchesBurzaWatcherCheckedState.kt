/*
 * Reads a checkbox's state: null for non-checkbox views or disabled boxes.
 */
package cz.selnebex.purkynka.lunches

import android.view.View
import android.widget.CheckBox

internal fun checkedState(view: View): Boolean? =
        (view as? CheckBox)
                ?.takeIf { it.isEnabled }
                ?.isChecked

/*
 * Reads a view's checked state, giving null for any view that isn't a CheckBox.
 */
package cz.selnebex.purkynka.lunches

import android.view.View
import android.widget.CheckBox

internal object LunchesBurzaWatcherOldChecked : Function1<View, Boolean?> {
    override fun invoke(value: View) = if (value !is CheckBox) null else value.isChecked
}

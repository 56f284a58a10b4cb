/*
 * Wraps a lambda as a click listener, passing each clicked view, possibly null, to it.
 */
package cz.selnebex.purkynka.lunches

import android.view.View

class ClickActionListener(private val action: (View?) -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        action(v)
    }
}

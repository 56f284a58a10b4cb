/*
 * Adapts a Kotlin lambda to View.OnClickListener, discarding whatever the lambda returns.
 */
package cz.selnebex.purkynka.wifilogin

import android.view.View

class HandlerClickListener(private val handler: (View) -> Any?):View.OnClickListener {
	override fun onClick(v: View) {
		handler(v)
	}
}

/*
 * Handles a tap by placing a lunch order on a background thread while the loading holder shows
 * progress. The UI coroutine waits for a true or false result from the background block. On false
 * it only hides loading. On true it finishes the activity resolved through dialogHolder, then
 * hides loading. Failures are logged and reported in a long snackbar whose text depends on the
 * exception type.
 */
package cz.selnebex.purkynka.lunches.ui

import android.support.design.widget.Snackbar
import android.view.View
import android.widget.FrameLayout
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.exceptions.WrongLoginDataException
import cz.selnebex.purkynka.lunches.data.LunchOption
import cz.selnebex.purkynka.lunches.data.LunchOptionsGroup
import cz.selnebex.purkynka.lunches.sync.LunchOrderer
import eu.solvator.java.utils.log.Log
import eu.solvator.utils.ui.view.holder.loading.LoadingViewHolder
import java.io.IOException
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.Ref
import org.jetbrains.anko.coroutines.experimental.bg

class OrderClickListener(private val index: Int, private val option: LunchOption, private val enabled: Boolean,
    private val activity: LunchOptionsGroupActivity, private val holder: LoadingViewHolder,
    private val text: String, private val group: LunchOptionsGroup,
    private val dialogHolder: Ref<LunchOptionsGroupActivity>) : View.OnClickListener {
  override fun onClick(v: View) {
    // The coroutine starts on the UI thread, so showLoading and the steps after await touch views
    // on that thread. The suspension at await keeps the UI thread free while the order runs.
    launch(UI) {
      //Prepare
      holder.showLoading()

      //Order in background
      //<editor-fold desc="Order in background">
      val isOrderOK = bg {
        try {
          // Any exception, not only I/O or login errors, lands in the catch and turns into a false
          // result.
          LunchOrderer.order(activity, option, index)
          true
        } catch (ex: Exception) {
          Log.e("LunchOptionsGroupActivity",
              "butLunchOrder.onClick(lunchOptionToOrder=" + text + ") -> Failed to order lunch", ex)
          // The catch runs on the background thread, so the snackbar is posted through a new UI
          // coroutine. That coroutine is not awaited, so the false result can reach the caller
          // before the snackbar appears.
          launch(UI) {
            // The activity is resolved through the reference each time it is needed, rather than
            // using the captured activity field.
            val act = dialogHolder()
            val v: View = act.findViewById<FrameLayout>(R.id.boxLunchOptionsGroup)!!
            // The exception type picks the message: bad login, connection failure, or anything
            // else.
            Snackbar.make(
                v,
                when (ex) {
                  is WrongLoginDataException -> R.string.snackbar_lunches_order_fail_login
                  is IOException -> R.string.snackbar_lunches_order_fail_connect
                  else -> R.string.snackbar_lunches_order_fail_unknown
                },
                Snackbar.LENGTH_LONG).show()
          }
          // A false result makes the outer coroutine hide loading and stop without finishing the
          // activity.
          false
        }
      }.await()
      if (!isOrderOK) {
        //Hide loading if order failed
        holder.hideLoading()
        return@launch
      }
      //</editor-fold>

      //Close the activity on success
      val newAct = dialogHolder()
      // The activity is finished before loading is hidden, so the indicator stays up until the
      // screen is closing.
      newAct.finish()
      holder.hideLoading()
    }
  }
}

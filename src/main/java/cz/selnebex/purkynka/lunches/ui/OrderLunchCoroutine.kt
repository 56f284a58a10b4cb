/*
 * Runs one lunch order as a suspend step, reading the loading holder, activity, option and
 * activity reference from the outer listener. Loading is shown first. The order then runs inside
 * bg, which suspends at await. A failure is logged, a snackbar picks its text by exception type,
 * and loading is hidden. A success finishes the activity before hiding loading.
 */
package cz.selnebex.purkynka.lunches.ui

import android.support.design.widget.Snackbar
import android.view.View
import android.widget.FrameLayout
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.exceptions.WrongLoginDataException
import cz.selnebex.purkynka.lunches.data.LunchOption
import cz.selnebex.purkynka.lunches.sync.LunchOrderer
import eu.solvator.java.utils.log.Log
import java.io.IOException
import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.bg

class OrderLunchCoroutine
/**
 * @param lunchOptionIndex Index of lunch option in group
 * @param lunchOptionToOrder Lunch option to order
 */(private val outer: LunchOptionsGroupActivity.OrderLunchListener,
    private val lunchOptionIndex: Int, private val lunchOptionToOrder: LunchOption) {
  // As a suspend extension operator, it can only be invoked inside a coroutine that provides a
  // CoroutineScope receiver.
  suspend operator fun CoroutineScope.invoke() {
    //Prepare
    outer.holder.showLoading()

    //Order in background
    //<editor-fold desc="Order in background">
    val isOrderOK = bg {
      try {
        // The order uses the outer listener's option with this instance's index.
        // lunchOptionToOrder appears only in the log message.
        LunchOrderer.order(outer.activity, outer.option, lunchOptionIndex)
        true
      } catch (ex: Exception) {
        Log.e("LunchOptionsGroupActivity",
            "butLunchOrder.onClick(lunchOptionToOrder=$lunchOptionToOrder) -> Failed to order lunch", ex)
        // This is posted to the UI thread because the catch runs on the background thread. It is
        // not awaited before false is returned.
        launch(UI) {
          val act = outer.dialogHolder()
          val v: View = act.findViewById<FrameLayout>(R.id.boxLunchOptionsGroup)!!
          Snackbar.make(
              v,
              when (ex) {
                is WrongLoginDataException -> R.string.snackbar_lunches_order_fail_login
                is IOException -> R.string.snackbar_lunches_order_fail_connect
                else -> R.string.snackbar_lunches_order_fail_unknown
              },
              Snackbar.LENGTH_LONG).show()
        }
        false
      }
    }.await()
    // On failure, return skips finish, so the group screen stays open for another attempt.
    if (!isOrderOK) {
      //Hide loading if order failed
      outer.holder.hideLoading()
      return
    }
    //</editor-fold>

    //Close the activity on success
    val outerAct = outer.dialogHolder()
    outerAct.finish()
    outer.holder.hideLoading()
  }
}

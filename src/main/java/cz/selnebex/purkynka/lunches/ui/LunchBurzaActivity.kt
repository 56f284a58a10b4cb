/*
 * Shows one burza offer and lets the user take it for an account. Both come in the launching
 * intent built by createIntent, with the offer serialized as JSON; a missing extra fails at once.
 * Taking runs on a background thread while the loading view shows. Success closes the screen, and
 * a failure is logged and reported in a snackbar.
 */
package cz.selnebex.purkynka.lunches.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.lunches.data.LunchBurza
import cz.selnebex.purkynka.lunches.sync.LunchOrderer
import eu.solvator.java.utils.log.Log
import eu.solvator.utils.ui.container.items.custom.CustomItemViewHolder
import eu.solvator.utils.ui.view.holder.loading.DefaultLoadingViewHolder
import kotlinx.android.synthetic.main.activity_lunch_burza.*
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.serialization.json.Json
import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.coroutines.experimental.bg

class LunchBurzaActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val holder = DefaultLoadingViewHolder()
        // setContentView must come first, because the synthetic boxLunchBurza and
        // butLunchBurzaTake look up their views in this content.
        setContentView(holder.wrap(layoutInflater.inflate(R.layout.activity_lunch_burza, null)))
        val accountId = intent.getStringExtra("account_id")!!
        val burza = Json.parse(LunchBurza.serializer(), intent.getStringExtra("burza")!!)
        // The list item binds straight onto the box here, with -1 passed as the position.
        LunchBurzaItem(accountId, burza).onBindViewHolder(CustomItemViewHolder(boxLunchBurza), -1)
        // The coroutine holds this reference rather than the activity itself across the wait, and
        // calls ref() only after the background work ends.
        val ref = asReference()
        butLunchBurzaTake.setOnClickListener {
            launch(UI) {
                holder.showLoading()
                val taken = bg {
                    try {
                        LunchOrderer.takeBurza(accountId, burza)
                        true
                    } catch (e: Exception) {
                        Log.w("LunchBurzaActivity", "takeBurza(burza=$burza)", e)
                        false
                    }
                }.await()
                holder.hideLoading()
                if (taken) ref().finish()
                else Snackbar.make(ref().boxLunchBurza, R.string.snackbar_lunches_burza_take_fail, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    companion object {
        fun createIntent(context: Context, accountId: String, burza: LunchBurza): Intent =
                Intent(context, LunchBurzaActivity::class.java)
                        .putExtra("account_id", accountId)
                        .putExtra("burza", Json.stringify(LunchBurza.serializer(), burza))
    }
}

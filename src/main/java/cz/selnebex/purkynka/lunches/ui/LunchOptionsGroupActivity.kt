/*
 * Shows one day's lunch options for an account, lets the user pick and order one, and moves to the
 * previous or next day. The account and the day arrive as intent extras, with the day serialized
 * as JSON; the day is kept in group for the order listener. Each option becomes a radio button,
 * checked if it is already ordered. Moving to another day starts a new activity for that day and
 * finishes this one. Images for the day's option names load in the background.
 */
package cz.selnebex.purkynka.lunches.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewManager
import android.widget.RadioButton
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.lunches.data.LunchOptionsGroup
import eu.solvator.utils.ui.container.items.custom.CustomItemViewHolder
import eu.solvator.utils.ui.view.holder.loading.DefaultLoadingViewHolder
import eu.solvator.utils.ui.view.holder.loading.LoadingViewHolder
import kotlinx.android.synthetic.main.activity_lunch_options_group.*
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.serialization.json.Json
import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.coroutines.experimental.bg

class LunchOptionsGroupActivity : AppCompatActivity() {

    /**
     * Wrapped around the content in onCreate, and read by OrderLunchListener and the next-day
     * listener to show loading over this screen.
     */
    val holder: LoadingViewHolder = DefaultLoadingViewHolder()
    private lateinit var group: LunchOptionsGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val accountId = intent.getStringExtra("account_id")!!
        val group = Json.parse(LunchOptionsGroup.serializer(), intent.getStringExtra("group")!!)
        this.group = group
        setContentView(holder.wrap(layoutInflater.inflate(R.layout.activity_lunch_options_group, null)))
        LunchOptionsGroupItem(accountId, group).onBindViewHolder(CustomItemViewHolder(boxLunchOptionsGroup), -1)
        // Only an option that can still be ordered carries itself as the tag.
        group.options?.forEach { option ->
            radioLunchOptions.addView(RadioButton(this).apply {
                text = option.name
                tag = option.takeIf { it.isAvailable && !it.isOrdered() }
                // The listener is attached before isChecked is set, so it also sees the initial
                // check of an option that is already ordered.
                setOnCheckedChangeListener(RadioEnableListener(this, this@LunchOptionsGroupActivity, group))
                isChecked = option.isOrdered()
            })
        }
        val ref = asReference()
        butLunchOrder.setOnClickListener(OrderLunchListener())
        butNext.setOnClickListener(NextLunchClickListener(holder, accountId, group, ref))
        butPrevious.setOnClickListener {
            launch(UI) {
                // findNextLunch with step -1 runs on a background thread. It returns null when
                // there is no earlier day or when this day is no longer in the list.
                val previous = bg { findNextLunch(accountId, group, -1) }.await()
                val activity = ref()
                if (previous == null)
                    Snackbar.make(activity.boxLunchOptionsGroup, R.string.snackbar_lunches_no_previous_lunch, Snackbar.LENGTH_LONG).show()
                else {
                    activity.startActivity(createIntent(activity, accountId, previous))
                    activity.finish()
                }
            }
        }
        launch(UI) {
            // The search query joins the option names with ", ", the joinToString default. The
            // views are passed as references, as elsewhere on this screen.
            LunchImagesLoader(group.options.orEmpty().joinToString { it.name },
                    ref().boxLunchImages.asReference<ViewManager>(), ref().progressLunchImages.asReference()).run()
        }
    }

    inner class OrderLunchListener : View.OnClickListener {
        val holder get() = this@LunchOptionsGroupActivity.holder
        val activity get() = this@LunchOptionsGroupActivity
        val dialogHolder = activity.asReference()
        /**
         * Buttons were added in the order of the options, so the checked button's position among
         * the children is also the option's index.
         */
        private val index get() = radioLunchOptions.indexOfChild(radioLunchOptions.findViewById<View>(radioLunchOptions.checkedRadioButtonId))
        val option get() = group.options!![index]

        override fun onClick(v: View) {
            // index and option are read when the click is handled, then handed to
            // OrderLunchCoroutine.
            launch(UI) { OrderLunchCoroutine(this@OrderLunchListener, index, option).run { invoke() } }
        }
    }

    companion object {
        fun createIntent(context: Context, accountId: String, group: LunchOptionsGroup): Intent =
                Intent(context, LunchOptionsGroupActivity::class.java)
                        .putExtra("account_id", accountId)
                        .putExtra("group", Json.stringify(LunchOptionsGroup.serializer(), group))
    }
}

/*
 * Binds one LunchBurza entry into a list row. The row shows a short weekday name coloured by the
 * number of pieces left, the date, the name, and a line with the pieces and the lunch number. Each
 * bind fills every view from base. For real positions it also attaches a click that opens
 * LunchBurzaActivity for this account and entry, with a shared-element transition. Equality and
 * hashing use base alone.
 */
package cz.selnebex.purkynka.lunches.ui

import android.app.Activity
import android.content.Context
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.lunches.data.LunchBurza
import eu.solvator.java.utils.Anchor
import eu.solvator.java.utils.fillToLen
import eu.solvator.java.utils.log.Log
import eu.solvator.utils.baseActivity
import eu.solvator.utils.getFormattedText
import eu.solvator.utils.ui.container.items.custom.CustomItem
import eu.solvator.utils.ui.container.items.custom.CustomItemViewHolder
import kotlinx.android.synthetic.main.item_lunch_burza.*
import org.jetbrains.anko.textColorResource
import java.util.Calendar
import java.util.Calendar.*

class LunchBurzaItem(val accountId: String, val base: LunchBurza) : CustomItem() {
	override fun getLayoutResId(context: Context): Int {
		return R.layout.item_lunch_burza
	}

	override fun onBindViewHolder(holder: CustomItemViewHolder, itemPosition: Int) {
		val txtDay = holder.txtDay
		// base.date is read as epoch millis in the device's default time zone, so the weekday
		// shown follows that zone.
		val cal = Calendar.getInstance()
		cal.timeInMillis = base.date
		txtDay.text = holder.context.getText(
				cal[Calendar.DAY_OF_WEEK].let {
					when (it) {
						SUNDAY -> R.string.txt_day_short_sunday
						MONDAY -> R.string.txt_day_short_monday
						TUESDAY -> R.string.txt_day_short_tuesday
						WEDNESDAY -> R.string.txt_day_short_wednesday
						THURSDAY -> R.string.txt_day_short_thursday
						FRIDAY -> R.string.txt_day_short_friday
						SATURDAY -> R.string.txt_day_short_saturday
						else -> R.string.txt_day_short_unknown
					}
				}
		)
		// The colour scales with the pieces left: 7 or 5 give green, 3 gives orange, 1 gives red,
		// and 0 or any negative count falls through to blue.
		txtDay.textColorResource =
				base.pieces.let {
					when {
						it >= 5 -> R.color.materialGreen
						it == 4 -> R.color.materialYellow
						it == 3 -> R.color.materialOrange
						it == 2 -> R.color.materialLightRed
						it == 1 -> R.color.materialRed
						else -> R.color.materialBlue
					}
				}
		val txtDate = holder.txtDate
		txtDate.text = LunchBurza.formatDate(base).fillToLen(7, Anchor.RIGHT)
		val txtName = holder.txtName
		txtName.text = base.name
		val txtLunchNumber = holder.txtLunchNumber
		// A SpannableStringBuilder keeps the spans of the appended CharSequences, for example the
		// pieces text, then " - ", then the lunch-number text.
		val txtLunchNumberText = SpannableStringBuilder()
		txtLunchNumberText.append(
				holder.context.getFormattedText(R.string.text_view_lunches_burza_lunch_pieces, base.pieces)
		)
		txtLunchNumberText.append(" - ")
		txtLunchNumberText.append(
				holder.context.getFormattedText(R.string.text_view_lunches_lunch_number, base.lunchNumber)
		)
		txtLunchNumber.text = txtLunchNumberText
		// A position of -1 gets no click handling, and clearing the listener stops a reused holder
		// from opening a previously bound entry.
		if (itemPosition != -1)
			holder.boxClickTarget.setOnClickListener {
				val context = holder.context
				val intent = LunchBurzaActivity.createIntent(
						context,
						accountId,
						base
				)
				val activity: Activity? = context.baseActivity
				val transition: ActivityOptionsCompat? = activity?.let {
					ActivityOptionsCompat.makeSceneTransitionAnimation(
							it,
							holder.boxClickTarget,
							context.getString(R.string.id_transition_lunch_burza_item)
					)
				}
				// Without an Activity no transition can be built; the error is only logged and the
				// screen still opens with a null options bundle, so it opens without the
				// animation.
				if (transition == null)
					Log.e(LOG_TAG, "Can't start LunchBurzaActivity with transition: " +
							"Cannot find Activity in context hierarchy")
				ContextCompat.startActivity(context, intent, transition?.toBundle())
			}
		else
			holder.boxClickTarget.setOnClickListener(null)
	}

	// accountId is left out, matching hashCode, so items for two accounts with an equal base
	// compare equal.
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		other as LunchBurzaItem

		if (base != other.base) return false

		return true
	}

	override fun hashCode(): Int {
		return base.hashCode()
	}

	override fun toString(): String {
		return "LunchBurzaItem(accountId=$accountId, base=$base)"
	}

	companion object {
		private const val LOG_TAG = "LunchBurzaItem"
	}
}

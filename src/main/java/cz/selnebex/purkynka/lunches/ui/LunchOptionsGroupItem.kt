/*
 * Shows one day's LunchOptionsGroup both in the in-app list and in a widget, each with its own
 * layout. Both bind methods derive the same values from base: the weekday, the day colour, the
 * short date, the ordered lunch name, and either the ordered choice number or the count of
 * available options. A change to one bind must be mirrored in the other. Only the in-app bind
 * attaches a click that opens LunchOptionsGroupActivity with a shared-element transition; the
 * widget bind sets only text and colour. Equality and hashing use base alone.
 */
package cz.selnebex.purkynka.lunches.ui

import android.app.Activity
import android.content.Context
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import cz.selnebex.purkynka.R
import cz.selnebex.purkynka.lunches.data.LunchOptionsGroup
import cz.selnebex.purkynka.lunches.data.LunchOptionsGroup.Companion.dateStrShort
import eu.solvator.java.utils.Anchor
import eu.solvator.java.utils.fillToLen
import eu.solvator.java.utils.log.Log
import eu.solvator.utils.baseActivity
import eu.solvator.utils.getFormattedQuantityText
import eu.solvator.utils.getFormattedText
import eu.solvator.utils.ui.container.items.custom.CustomItem
import eu.solvator.utils.ui.container.items.custom.CustomItemRemoteViewHolder
import eu.solvator.utils.ui.container.items.custom.CustomItemViewHolder
import kotlinx.android.synthetic.main.item_lunch_options_group.*
import org.jetbrains.anko.textColorResource
import java.util.Calendar.*

class LunchOptionsGroupItem(
		val accountId: String,
		val base: LunchOptionsGroup
) : CustomItem() {
	override fun getLayoutResId(context: Context) = R.layout.item_lunch_options_group

	override fun getRemoteLayoutResId(context: Context) = R.layout.item_lunch_options_group_widget

	override fun onBindViewHolder(holder: CustomItemViewHolder, itemPosition: Int) {
		val txtDay = holder.txtDay
		// Through the static Calendar import, getInstance() is Calendar.getInstance(), so
		// base.date is read in the default time zone.
		val cal = getInstance()
		cal.timeInMillis = base.date
		txtDay.text = holder.context.getText(
				cal[DAY_OF_WEEK].let {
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
		// The order of the checks matters. An ordered lunch gives green even when nothing else is
		// available. Only without an order does any available option give orange, and a null
		// options list counts as none, which gives blue.
		txtDay.textColorResource =
				when {
					base.orderedOption != null -> R.color.materialGreen
					base.options?.any { it.isAvailable } ?: false -> R.color.materialOrange
					else -> R.color.materialBlue
				}
		val txtDate = holder.txtDate
		txtDate.text = base.dateStrShort.fillToLen(7, Anchor.RIGHT)
		// With no order, the fallback pair makes both parts null, so the name shows the no-lunch
		// text and the index line shows the available count instead.
		val (orderedIndex, orderedLunch) = base.orderedOption ?: Pair(null, null)
		val txtName = holder.txtName
		txtName.text = orderedLunch?.name
				?: holder.context.getText(R.string.text_view_lunches_no_lunch_ordered)
		val txtOrderedIndex = holder.txtOrderedIndex
		// The index is shown plus one, so index 0 appears as choice 1.
		txtOrderedIndex.text = orderedIndex
				?.let {
					holder.context.getFormattedText(
							R.string.text_view_lunches_ordered_index,
							it + 1
					)
				} ?: run {
			// Counts the options with isAvailable; a null list gives 0, which is passed both to
			// pick the plural form and as the format argument.
			val availableCount = base.options?.filter { it.isAvailable }?.size ?: 0
			holder.context.getFormattedQuantityText(
					R.plurals.text_view_lunches_available_count,
					availableCount,
					availableCount
			)
		}
		// Position -1 gets no click, and the listener is cleared so a reused holder does not keep
		// an earlier item's handler.
		if (itemPosition != -1)
			holder.boxClickTarget.setOnClickListener {
				val context = holder.context
				val intent = LunchOptionsGroupActivity.createIntent(
						context,
						accountId,
						base
				)
				val activity: Activity? = context.baseActivity
				val transition: ActivityOptionsCompat? = activity?.let {
					ActivityOptionsCompat.makeSceneTransitionAnimation(
							it,
							holder.boxClickTarget,
							context.getString(R.string.id_transition_lunch_options_group_item)
					)
				}
				// A missing Activity is only logged; the screen still opens with a null options
				// bundle, so it opens without the transition.
				if (transition == null)
					Log.e(LOG_TAG, "Can't start LunchOptionsGroupActivity with transition: " +
							"Cannot find Activity in context hierarchy")
				ContextCompat.startActivity(context, intent, transition?.toBundle())
			}
		else
			holder.boxClickTarget.setOnClickListener(null)
	}

	// Views are set through their ids on the RemoteViews rather than through holder properties,
	// and no click target is set here.
	override fun onBindRemoteViewHolder(holder: CustomItemRemoteViewHolder, itemPosition: Int) {
		val remoteViews = holder.remoteViews
		val cal = getInstance()
		cal.timeInMillis = base.date
		remoteViews.setTextViewText(
				R.id.txtDay,
				holder.context.getText(
						cal[DAY_OF_WEEK].let {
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
		)
		// RemoteViews.setTextColor takes a resolved colour int, so the resource is looked up with
		// ContextCompat.getColor instead of setting textColorResource.
		holder.remoteViews.setTextColor(
				R.id.txtDay,
				ContextCompat.getColor(
						holder.context,
						when {
							base.orderedOption != null -> R.color.materialGreen
							base.options?.any { it.isAvailable } ?: false -> R.color.materialOrange
							else -> R.color.materialBlue
						}
				)
		)
		holder.remoteViews.setTextViewText(
				R.id.txtDate,
				base.dateStrShort.fillToLen(7, Anchor.RIGHT)
		)
		val (orderedIndex, orderedLunch) = base.orderedOption ?: Pair(null, null)
		holder.remoteViews.setTextViewText(
				R.id.txtName,
				orderedLunch?.name
						?: holder.context.getText(R.string.text_view_lunches_no_lunch_ordered)
		)
		holder.remoteViews.setTextViewText(
				R.id.txtOrderedIndex,
				orderedIndex
						?.let {
							holder.context.getFormattedText(
									R.string.text_view_lunches_ordered_index,
									it + 1
							)
						}
						?: run {
							val availableCount = base.options?.filter { it.isAvailable }?.size ?: 0
							holder.context.getFormattedQuantityText(
									R.plurals.text_view_lunches_available_count,
									availableCount,
									availableCount
							)
						}
		)
	}

	// accountId is ignored here, consistent with hashCode.
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		other as LunchOptionsGroupItem

		if (base != other.base) return false

		return true
	}

	override fun hashCode(): Int {
		return base.hashCode()
	}

	override fun toString(): String {
		return "LunchOptionsGroupItem(accountId=$accountId, base=$base)"
	}

	companion object {
		private const val LOG_TAG = "LunchOptionsGroupItem"
	}
}

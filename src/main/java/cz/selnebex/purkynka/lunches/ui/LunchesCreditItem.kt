/*
 * Renders the lunch credit balance as one text line: a localized label followed by the amount and
 * currency suffix, coloured by how high the credit is. Equality depends only on the class, so any
 * two credit items compare equal whatever their credit.
 */
package cz.selnebex.purkynka.lunches.ui

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import cz.selnebex.purkynka.R

import eu.solvator.utils.ui.container.items.custom.CustomItem
import eu.solvator.utils.ui.container.items.custom.CustomItemViewHolder

import kotlinx.android.synthetic.main.item_lunches_credit.*

import java.text.DecimalFormat

/**
 * Tato třída reprezentuje položku v kontaineru na hodnotu stavu kreditu.
 */
class LunchesCreditItem(val credit: Float) : CustomItem() {

    companion object {
        /**
         * Keeps at most two decimals and drops trailing zeros, so 85.5 shows as "85.5" and 100.0
         * as "100".
         */
        private val FORMAT_CREDIT = DecimalFormat("#.##")
    }

    override fun onBindViewHolder(holder: CustomItemViewHolder, itemPosition: Int) {
        //TODO: Move to layout & spannable text as string
        val txtCredit = holder.txtCredit
        val creditTxtBuilder = SpannableStringBuilder()
        creditTxtBuilder.append(holder.context.getText(R.string.text_view_credit))
        val creditValTxtBuilder = SpannableStringBuilder()
        // NaN means the credit is unknown and is shown blue with "?". Otherwise 75 is not below 60
        // but is below 90, so it turns yellow.
        val credStyleSpan = ForegroundColorSpan(ContextCompat.getColor(holder.context,
                if (credit.isNaN()) R.color.materialBlue
                else if (credit < 60) R.color.materialRed
                else if (credit < 90) R.color.materialYellow
                else R.color.materialGreen
        ))
        creditValTxtBuilder.setSpan(credStyleSpan, 0, 0, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        creditValTxtBuilder.append(if (credit.isNaN()) "?" else FORMAT_CREDIT.format(credit)).append(",- Kč")
        // Setting the same span object again moves it to cover the whole amount and suffix,
        // leaving the label uncoloured.
        creditValTxtBuilder.setSpan(credStyleSpan, 0, creditValTxtBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        creditTxtBuilder.append(creditValTxtBuilder)
        txtCredit.text = creditTxtBuilder
    }

    override fun getLayoutResId(context: Context): Int {
        return R.layout.item_lunches_credit
    }

    override fun equals(other: Any?): Boolean {
        // The credit value is ignored, so items differing only in credit are equal.
        return this === other || javaClass == other?.javaClass
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }
}

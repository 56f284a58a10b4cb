/*
 * Stateless helpers for formatting text and reading a colour from the context's theme.
 */
package eu.solvator.utils

import android.content.Context
import android.support.annotation.AttrRes
import android.util.TypedValue

object AndroidUtils {

    @JvmStatic
    fun getFormattedText(text: String, vararg args: Any): CharSequence = String.format(text, *args)

    @JvmStatic
    fun getColorFromAttr(context: Context, @AttrRes attr: Int, defaultColor: Int): Int {
        val value = TypedValue()
        // Returns defaultColor when the theme does not define attr.
        return if (context.theme.resolveAttribute(attr, value, true)) value.data else defaultColor
    }
}

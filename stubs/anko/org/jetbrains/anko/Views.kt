// Stands in for Anko's view helpers: wrapContent, dip and textColorResource.
package org.jetbrains.anko

import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

const val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT

fun View.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

var TextView.textColorResource: Int
    get() = throw UnsupportedOperationException("'textColorResource' property does not have a getter")
    set(colorId) = setTextColor(ContextCompat.getColor(context, colorId))

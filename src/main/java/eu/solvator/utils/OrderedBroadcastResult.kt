/*
 * Holds an ordered broadcast's result code, data and extras, defaulting to 0 and nulls.
 */
package eu.solvator.utils

import android.os.Bundle

data class OrderedBroadcastResult(val resultCode: Int = 0, val resultData: String? = null, val resultExtras: Bundle? = null)

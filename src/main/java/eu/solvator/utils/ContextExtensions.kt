/*
 * Extension helpers for Android contexts and related types. They build IntentFilters from action
 * strings or DataGetter broadcast actions, format string and plural resources through
 * AndroidUtils, and find the Activity behind a wrapped Context. They can also await an ordered
 * broadcast's final result in a coroutine. serialize() and deserializeBundle() share one format,
 * Parcel bytes in Base64.DEFAULT, so one reads what the other writes.
 */
package eu.solvator.utils

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Parcel
import android.support.annotation.PluralsRes
import android.support.annotation.StringRes
import android.util.Base64
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.IIcon
import eu.solvator.java.utils.log.Log
import eu.solvator.utils.data.getter.DataGetter
import kotlin.coroutines.experimental.suspendCoroutine

fun intentFilter(vararg actions: String): IntentFilter {
    val filter = IntentFilter()
    actions.forEach { filter.addAction(it) }
    return filter
}

/**
 * Getters without a data-changed action are skipped silently here; the Any overload logs them
 * instead.
 */
fun intentFilter(vararg getters: DataGetter<*>): IntentFilter {
    val filter = IntentFilter()
    getters.forEach { if (it.hasDataChangedBroadcastAction()) filter.addAction(it.getDataChangedBroadcastAction()) }
    return filter
}

/**
 * Takes a mix of strings and DataGetters. Any other type is logged and dropped, so
 * intentFilter("A", 5) gives a filter holding only action "A".
 */
fun intentFilter(vararg actions: Any): IntentFilter {
    val filter = IntentFilter()
    actions.forEach { action ->
        when (action) {
            is DataGetter<*> -> {
                when {
                    action.hasDataChangedBroadcastAction() -> filter.addAction(action.getDataChangedBroadcastAction())
                    else -> Log.e("extensions", "intentFilter() -> (action=$action) -> Can't add data getter action: getter hasn't got data changed broadcast action")
                }
            }
            is String -> filter.addAction(action)
            else -> Log.e("extensions", "intentFilter() -> (action=$action) -> Can't add action: Unknown action type")
        }
    }
    return filter
}

fun Context.getFormattedText(@StringRes stringId: Int, vararg args: Any): CharSequence
        = AndroidUtils.getFormattedText(getString(stringId), *args)

fun Context.getFormattedQuantityText(@PluralsRes stringId: Int, quantity: Int, vararg args: Any): CharSequence
        = AndroidUtils.getFormattedText(resources.getQuantityString(stringId, quantity), *args)

fun Context.getIconics(icon: IIcon): IconicsDrawable
        = IconicsDrawable(this, icon).colorDefault(this)

/**
 * Null when no Activity sits under the wrapper chain, as for the application context.
 */
val Context.baseActivity: Activity?
    get() = internalGetBaseActivity(this)

// Unwraps ContextWrappers until an Activity is found.
private tailrec fun internalGetBaseActivity(context: Context?): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> internalGetBaseActivity(context.baseContext)
        else -> null
    }

suspend fun Context.sendSuspendOrderedBroadcast(
        intent: Intent, initialResult: OrderedBroadcastResult = OrderedBroadcastResult(), receiverPermission: String? = null
): OrderedBroadcastResult = suspendCoroutine {
    sendOrderedBroadcast(intent, receiverPermission, object : BroadcastReceiver() {
        // Reads the code, data and extras left by the last receiver in the chain;
        // getResultExtras(false) yields null rather than creating an empty Bundle.
        override fun onReceive(context: Context, intent: Intent?) = it.resume(OrderedBroadcastResult(resultCode, resultData, getResultExtras(false)))
    }, null, initialResult.resultCode, initialResult.resultData, initialResult.resultExtras)
}

/**
 * Scans the full installed-application list on every call, matching package names exactly.
 */
fun PackageManager.isAppInstalled(packageName: String): Boolean = getInstalledApplications(PackageManager.GET_META_DATA).any { it.packageName == packageName }

fun Bundle.serialize(): String = Parcel.obtain().let {
    try {
        // The Parcel is recycled in finally even if writing or marshalling throws.
        it.writeBundle(this)
        val marshal = it.marshall()
        Base64.encodeToString(marshal, Base64.DEFAULT)
    } finally {
        it.recycle()
    }
}

fun deserializeBundle(bundleStr: String): Bundle = Parcel.obtain().let {
    try {
        val marshal = Base64.decode(bundleStr, Base64.DEFAULT)
        it.unmarshall(marshal, 0, marshal.size)
        // unmarshall leaves the data position at the end, so it must be rewound before readBundle
        // can read from the first byte.
        it.setDataPosition(0)
        // UtilsBundle's class loader is used to resolve Parcelable classes stored in the bundle.
        it.readBundle(UtilsBundle::class.java.classLoader)!!
    } finally {
        it.recycle()
    }
}

// Tints the drawable with the theme's colorDrawable attribute, black if it is not set.
fun IconicsDrawable.colorDefault(context: Context): IconicsDrawable = color(AndroidUtils.getColorFromAttr(context, R.attr.colorDrawable, Color.BLACK))

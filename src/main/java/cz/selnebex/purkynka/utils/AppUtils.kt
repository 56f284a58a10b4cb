/*
 * Gathers small helpers used across the app, and most of it is coroutine waiters on an account's
 * sync state. awaitForSyncCompleted chains three waiters. It waits for the sync to be queued or
 * running, then for it to run or leave the queue, and then for it to finish. Each waiter first
 * checks a ContentResolver condition and resumes at once if it already holds. Otherwise it
 * registers a SyncStatusObserver that resumes the suspended coroutine and unregisters itself once
 * the condition turns true. The other helpers are a value-to-color scale, the user agent string,
 * bimap builders, a Picasso-to-Deferred bridge, a file-to-Uri converter and external storage
 * checks.
 */
package cz.selnebex.purkynka.utils

import android.accounts.Account
import android.content.ContentResolver
import android.content.Context
import android.content.SyncStatusObserver
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.content.FileProvider
import android.widget.ImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.RequestCreator
import eu.solvator.java.utils.ArrayUtils
import eu.solvator.java.utils.log.Log
import io.michaelrocks.bimap.BiMap
import io.michaelrocks.bimap.HashBiMap
import io.michaelrocks.bimap.MutableBiMap
import java.io.File
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round
import kotlinx.coroutines.experimental.CompletableDeferred
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.suspendCancellableCoroutine
import kotlinx.coroutines.experimental.withTimeoutOrNull

/**
 * 25 000 ms, the time awaitForSyncActiveOrEnd waits for a queued sync to start or leave the queue
 * before giving up with false.
 */
private const val TIMEOUT_SYNC_ACTIVE_MILIS = 5 * 5000L
/**
 * 10 000 ms, the time awaitForSyncAdd waits for the sync to show up as pending or active.
 */
private const val TIMEOUT_SYNC_ADD_MILIS = 2 * 5000L

/**
 * Returned by colorForValue when there is no value.
 */
private val colorNeutral = Color.rgb(187, 222, 251)
/**
 * Five RGB stops in scale order; colorForValue blends linearly between each stop and the next.
 */
private val colorSegments = arrayOf(
        arrayOf(204, 255, 144),
        arrayOf(244, 255, 129),
        arrayOf(255, 209, 128),
        arrayOf(255, 158, 128),
        arrayOf(255, 138, 128)
)

/**
 * Maps value onto the five-stop gradient spread over 0 until size, clamping values outside that
 * range to 0 or size - 1.
 */
fun colorForValue(value: Int?, size: Int): Int {
    if (value == null)
        return colorNeutral
    val v = min(max(0, value), size - 1)
    // one step less than segments, so the last segment always has a following color to blend into
    val scaleStep = size / (colorSegments.size - 1).toFloat()
    // Example with size 10: scaleStep is 2.5, so v = 3 gives segmentValue 1.2, segment 1 and
    // segmentRatio 0.5 / 2.5 = 0.2. Since v is at most size - 1, segmentValue stays below 4 and
    // segment + 1 stays inside the array.
    val segmentValue = v / scaleStep
    val segment = segmentValue.toInt()
    val segmentRatio = (v % scaleStep) / scaleStep
    val colorStart = colorSegments[segment]
    // A value landing exactly on a stop, such as v = 5 with size 10, has ratio 0 and returns that
    // stop without reading a following one.
    if (segmentRatio == 0.0f)
        return Color.rgb(colorStart[0], colorStart[1], colorStart[2])
    val colorEnd = colorSegments[segment + 1]
    // Each channel moves from the start stop toward the end stop by segmentRatio and is rounded;
    // in the example, red is round(244 + 11 * 0.2) = 246, green round(255 - 46 * 0.2) = 246 and
    // blue round(129 - 1 * 0.2) = 129.
    val step = ArrayUtils.pickBy(colorStart, colorEnd, NegateLengthFunction).indices.map { id -> round((colorEnd[id] - colorStart[id]) * segmentRatio + colorStart[id]).toInt() }
    return Color.rgb(step[0], step[1], step[2])
}

/**
 * Rebuilt on every read, so it always carries the running Android release.
 */
val userAgent: String
    get() = "Purkynka/v5.0.5 " +
            "(Android ${Build.VERSION.RELEASE}; Linux; rv:6; cz-cs) " +
            "Mozilla/5.0 Gecko/20100101 Firefox/58.0"

/** Returns true when sync completed, false when timeout is reached or null when sync not added */
suspend fun awaitForSyncCompleted(account: Account, contentAuthority: String): Boolean? {
    // Null means the sync never appeared as pending or active within 10 s, so the later phases are
    // skipped.
    if (!awaitForSyncAdd(account, contentAuthority))
        return null
    // False means the sync stayed pending without running for 25 s, and the end is then not
    // awaited.
    val started = awaitForSyncActiveOrEnd(account, contentAuthority)
    if (started)
        // This phase has no timeout, so it lasts as long as the sync does.
        awaitForSyncEnd(account, contentAuthority)
    return started
}

/** Returns false when timeout is reached */
suspend fun awaitForSyncAdd(account: Account, contentAuthority: String) = withTimeoutOrNull(TIMEOUT_SYNC_ADD_MILIS) {
    // withTimeoutOrNull yields Unit when the continuation resumes and null on timeout, and the
    // trailing != null turns that into the Boolean result.
    suspendCancellableCoroutine<Unit>(holdCancellability = true) { continuation ->
        fun getConditionResult() = ContentResolver.isSyncActive(account, contentAuthority) || ContentResolver.isSyncPending(account, contentAuthority)
        val initialResult = getConditionResult()
        Log.debug(LOG_TAG, "awaitForSyncAdd(account=$account, contentAuthority=$contentAuthority) -> (conditionResult=$initialResult)")
        if (initialResult) {
            continuation.resume(Unit)
            return@suspendCancellableCoroutine
        }
        // Holds the listener registration, which is null before registration completes and after
        // removal; the observer treats null as nothing left to do.
        var handle: Any? = null
        val syncStatusObserver = object : SyncStatusObserver {
            override fun onStatusChanged(which: Int) {
                val conditionResult = getConditionResult()
                Log.debug(LOG_TAG, "awaitForSyncAdd(account=$account, contentAuthority=$contentAuthority) -> (conditionResult=$conditionResult)")
                if (conditionResult)
                // synchronized, so the listener is removed and the continuation resumed only once
                    synchronized(handle ?: return) {
                        // Checked again under the lock, because another callback may have cleared
                        // handle after the first read; clearing it before resuming makes every
                        // later callback return early.
                        if (handle != null) {
                            val tmp = handle ?: return@synchronized
                            handle = null
                            ContentResolver.removeStatusChangeListener(tmp)
                            continuation.resume(Unit)
                        }
                    }
            }
        }
        handle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_PENDING or ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, syncStatusObserver)
        // A callback that fires before handle is assigned returns early. This manual check catches
        // a change made between the initial check and registration that no callback would report
        // again.
        syncStatusObserver.onStatusChanged(0)
        // Cancellation is enabled only after setup, so the listener is registered before a timeout
        // can cancel; a timeout removes it.
        continuation.invokeOnCompletion { handle?.let { ContentResolver.removeStatusChangeListener(it) } }
        continuation.initCancellability()
    }
}
            .also { if (it == null) Log.warn(LOG_TAG, "awaitForSyncAdd(account=$account, contentAuthority=$contentAuthority) -> Timeout reached") } != null

/** Returns true when sync is active or no longer pending, false when timeout is reached */
suspend fun awaitForSyncActiveOrEnd(account: Account, contentAuthority: String) = withTimeoutOrNull(TIMEOUT_SYNC_ACTIVE_MILIS) {
    // Same setup as awaitForSyncAdd, but the condition is met once the sync runs or is no longer
    // pending, so a sync that leaves the queue without running also counts.
    suspendCancellableCoroutine<Unit>(holdCancellability = true) { continuation ->
        fun getConditionResult() = ContentResolver.isSyncActive(account, contentAuthority) || !ContentResolver.isSyncPending(account, contentAuthority)
        val initialResult = getConditionResult()
        Log.debug(LOG_TAG, "awaitForSyncActiveOrEnd(account=$account, contentAuthority=$contentAuthority) -> (conditionResult=$initialResult)")
        if (initialResult) {
            continuation.resume(Unit)
            return@suspendCancellableCoroutine
        }
        var handle: Any? = null
        val syncStatusObserver = object : SyncStatusObserver {
            override fun onStatusChanged(which: Int) {
                val conditionResult = getConditionResult()
                Log.debug(LOG_TAG, "awaitForSyncActiveOrEnd(account=$account, contentAuthority=$contentAuthority) -> (conditionResult=$conditionResult)")
                if (conditionResult)
                // synchronized, so the listener is removed and the continuation resumed only once
                    synchronized(handle ?: return) {
                        if (handle != null) {
                            val tmp = handle ?: return@synchronized
                            handle = null
                            ContentResolver.removeStatusChangeListener(tmp)
                            continuation.resume(Unit)
                        }
                    }
            }
        }
        handle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_PENDING or ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, syncStatusObserver)
        syncStatusObserver.onStatusChanged(0)
        // Removes the listener when the timeout cancels the wait before the condition held.
        continuation.invokeOnCompletion { handle?.let { ContentResolver.removeStatusChangeListener(it) } }
        continuation.initCancellability()
    }
}
            .also { if (it == null) Log.warn(LOG_TAG, "awaitForSyncActiveOrEnd(account=$account, contentAuthority=$contentAuthority) -> Timeout reached") } != null

/** Returns nothing (when neither active nor pending, method resumes immediately) */
suspend fun awaitForSyncEnd(account: Account, contentAuthority: String) {
    suspendCancellableCoroutine<Unit>(holdCancellability = true) { continuation ->
        fun getConditionResult() = !ContentResolver.isSyncActive(account, contentAuthority) && !ContentResolver.isSyncPending(account, contentAuthority)
        val initialResult = getConditionResult()
        Log.debug(LOG_TAG, "awaitForSyncEnd(account=$account, contentAuthority=$contentAuthority) -> (conditionResult=$initialResult)")
        if (initialResult) {
            continuation.resume(Unit)
            return@suspendCancellableCoroutine
        }
        var handle: Any? = null
        val syncStatusObserver = object : SyncStatusObserver {
            override fun onStatusChanged(which: Int) {
                val conditionResult = getConditionResult()
                Log.debug(LOG_TAG, "awaitForSyncEnd(account=$account, contentAuthority=$contentAuthority) -> (conditionResult=$conditionResult)")
                if (conditionResult)
                // synchronized, so the listener is removed and the continuation resumed only once
                    synchronized(handle ?: return) {
                        if (handle != null) {
                            val tmp = handle ?: return@synchronized
                            handle = null
                            ContentResolver.removeStatusChangeListener(tmp)
                            continuation.resume(Unit)
                        }
                    }
            }
        }
        // Unlike the other two waiters, this one has no timeout and no completion handler, so only
        // the observer removes the listener, once the condition holds.
        handle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_PENDING or ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, syncStatusObserver)
        syncStatusObserver.onStatusChanged(0)
        continuation.initCancellability()
    }
}

private const val LOG_TAG = "utils"

/**
 * Returns the mutable HashBiMap typed as the read-only BiMap.
 */
fun <K : Any, V : Any> biMapOf(vararg pairs: Pair<K, V>): BiMap<K, V> = mutableBiMapOf(*pairs)
/**
 * Sizes the HashBiMap to the pair count and inserts the pairs in order through toMap.
 */
fun <K : Any, V : Any> mutableBiMapOf(vararg pairs: Pair<K, V>): MutableBiMap<K, V> = pairs.toMap(HashBiMap(pairs.size))

/**
 * Starts the Picasso load and returns the Deferred at once. The Deferred completes with null on
 * success, while on error await rethrows the RuntimeException.
 */
fun RequestCreator.suspendInto(target: ImageView): Deferred<Any?> = CompletableDeferred<Any?>().also { deferred ->
    into(target, object : Callback {
        override fun onSuccess() {
            deferred.complete(null)
        }

        override fun onError() {
            deferred.completeExceptionally(RuntimeException("Failed to load image"))
        }
    })
}

/**
 * From API 24 a content Uri is built through FileProvider, whose authority must match a provider
 * declared in the manifest. Older versions get a plain file Uri, since exposing file Uris to other
 * apps fails from API 24.
 */
fun uriFor(context: Context, file: File): Uri = if (Build.VERSION.SDK_INT >= 24) FileProvider.getUriForFile(context, "cz.selnebex.purkynka.files", file) else Uri.fromFile(file)

/**
 * Writable only when fully mounted; the readable check below also accepts read-only mounting.
 */
fun isExternalStorageWritable() = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

fun isExternalStorageReadable() = arrayOf(Environment.MEDIA_MOUNTED, Environment.MEDIA_MOUNTED_READ_ONLY).contains(Environment.getExternalStorageState())

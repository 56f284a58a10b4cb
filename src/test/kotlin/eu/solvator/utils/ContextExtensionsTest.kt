/*
 * Tests Context and Bundle extensions and two Java helpers under Robolectric. intentFilter takes
 * plain strings, DataGetters and other values. The ordered broadcast test registers a receiver
 * that changes every part of the result, so each change can be seen arriving.
 */
package eu.solvator.utils

import android.accounts.Account
import android.content.*
import android.os.Bundle
import android.os.Looper
import eu.solvator.java.utils.ArrayUtils
import eu.solvator.java.utils.ObjectEquality.equalsNullSafe
import eu.solvator.utils.data.getter.DataGetter
import kotlinx.coroutines.experimental.Unconfined
import kotlinx.coroutines.experimental.async
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class ContextExtensionsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Has an action only when action is not null. Its getter would throw on null, so intentFilter
     * must check hasDataChangedBroadcastAction first for getter(null) to pass.
     */
    private fun getter(action: String?) = object : DataGetter<Unit> {
        override fun get() = Unit
        override fun hasDataChangedBroadcastAction() = action != null
        override fun getDataChangedBroadcastAction() = action!!
    }

    /**
     * Collects the filter's actions in the order they were added.
     */
    private fun IntentFilter.actions() = actionsIterator().asSequence().toList()

    @Test
    fun intentFilter() {
        assertEquals(listOf("a", "b"), intentFilter("a", "b").actions())
        assertEquals(listOf("x"), intentFilter(getter("x"), getter(null)).actions())
        // Mixed arguments keep their order. A getter without an action and the Int 1 add no
        // action.
        assertEquals(listOf("a", "x"), intentFilter("a", getter(null), getter("x"), 1).actions())
    }

    @Test
    fun bundleSerialization() {
        val account = Account("a", "cz.selnebex.purkynka")
        // The round trip through serialize and deserializeBundle must keep a non-ASCII string and
        // a Parcelable Account.
        val copy = deserializeBundle(Bundle().apply { putString("s", "oběd"); putParcelable("a", account) }.serialize())
        assertEquals("oběd", copy.getString("s"))
        assertEquals(account, copy.getParcelable<Account>("a"))
    }

    @Test
    fun sendSuspendOrderedBroadcast() {
        app.registerReceiver(object : BroadcastReceiver() {
            // Each part of the result changes: code + 1, "+1" appended to the data, and an extra n
            // = 1.
            override fun onReceive(context: Context, intent: Intent) = setResult(resultCode + 1, "$resultData+1", Bundle().apply { putInt("n", 1) })
        }, IntentFilter("test.ORDERED"))
        // Starts from code 1 and data "start". The coroutine suspends until the broadcast is
        // delivered while the looper idles below.
        val result = async(Unconfined) { app.sendSuspendOrderedBroadcast(Intent("test.ORDERED"), OrderedBroadcastResult(1, "start")) }
        shadowOf(Looper.getMainLooper()).idle()
        val (code, data, extras) = result.getCompleted()
        assertEquals(2 to "start+1", code to data)
        assertEquals(1, extras!!.getInt("n"))
    }

    @Test(expected = IndexOutOfBoundsException::class)
    fun insertAt() {
        assertArrayEquals(arrayOf(1, 9, 2), ArrayUtils.insertAt(arrayOf(1, 2), 1, 9))
        // Index 3 lies past the end of a 2-element array and must throw. The assertion above must
        // hold first.
        ArrayUtils.insertAt(arrayOf(1, 2), 3, 9)
    }

    @Test
    fun equalsNullSafe() {
        assertTrue(equalsNullSafe(null, null))
        assertFalse(equalsNullSafe(null, "a") || equalsNullSafe("a", null))
        // Compares with equals, not identity: a newly built String equal to "a" counts as equal.
        assertTrue(equalsNullSafe("a", String(charArrayOf('a'))))
    }
}

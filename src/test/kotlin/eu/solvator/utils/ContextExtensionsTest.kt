package eu.solvator.utils

import android.accounts.Account
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import eu.solvator.java.utils.ArrayUtils
import eu.solvator.java.utils.ObjectEquality
import eu.solvator.utils.data.getter.DataGetter
import kotlinx.coroutines.experimental.Unconfined
import kotlinx.coroutines.experimental.async
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContextExtensionsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun getter(action: String?) = object : DataGetter<Unit> {
        override fun get() = Unit
        override fun hasDataChangedBroadcastAction() = action != null
        override fun getDataChangedBroadcastAction() = action!!
    }

    private fun IntentFilter.actions() = (0 until countActions()).map { getAction(it) }

    @Test
    fun intentFilterTakesStringsAndGettersActions() {
        assertEquals(listOf("a", "b"), intentFilter("a", "b").actions())
        assertEquals(listOf("x"), intentFilter(getter("x"), getter(null)).actions())
        assertEquals(listOf("a", "x"), intentFilter("a", getter(null), getter("x"), 1).actions())
    }

    @Test
    fun bundleSurvivesSerialization() {
        val bundle = Bundle().apply {
            putString("text", "oběd")
            putInt("count", 3)
            putParcelable("account", Account("student", "cz.selnebex.purkynka"))
        }
        val copy = deserializeBundle(bundle.serialize())
        assertEquals("oběd", copy.getString("text"))
        assertEquals(3, copy.getInt("count"))
        assertEquals(Account("student", "cz.selnebex.purkynka"), copy.getParcelable<Account>("account"))
    }

    @Test
    fun sendSuspendOrderedBroadcastReturnsTheReceiversResult() {
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                setResult(resultCode + 1, "$resultData+1", Bundle().apply { putString("by", "receiver") })
            }
        }, IntentFilter("test.ORDERED"))
        val result = async(Unconfined) {
            app.sendSuspendOrderedBroadcast(Intent("test.ORDERED"), OrderedBroadcastResult(1, "start"))
        }
        shadowOf(Looper.getMainLooper()).idle()
        val (code, data, extras) = result.getCompleted()
        assertEquals(2, code)
        assertEquals("start+1", data)
        assertEquals("receiver", extras!!.getString("by"))
    }

    @Suppress("DEPRECATION")
    @Test
    fun insertAtShiftsTheTail() {
        assertArrayEquals(arrayOf(1, 9, 2, 3), ArrayUtils.insertAt(arrayOf(1, 2, 3), 1, 9))
        try {
            ArrayUtils.insertAt(arrayOf(1, 2, 3), 5, 9)
            throw AssertionError("index past the end accepted")
        } catch (expected: IndexOutOfBoundsException) {
        }
    }

    @Suppress("DEPRECATION")
    @Test
    fun equalsNullSafe() {
        assertTrue(ObjectEquality.equalsNullSafe(null, null))
        assertFalse(ObjectEquality.equalsNullSafe(null, "a"))
        assertFalse(ObjectEquality.equalsNullSafe("a", null))
        assertTrue(ObjectEquality.equalsNullSafe("a", String(charArrayOf('a'))))
    }
}

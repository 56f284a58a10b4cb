package eu.solvator.utils.data.preferences

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import eu.solvator.utils.broadcast.LocalBroadcast
import eu.solvator.utils.data.preferences.provider.SharedPreferencesProvider
import eu.solvator.utils.data.preferences.support.PreferencesCompanionObject
import eu.solvator.utils.data.preferences.support.PreferencesGetterAbs
import eu.solvator.utils.intentFilter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SampleData private constructor(context: Context) :
        PreferencesData<SharedPreferences>(context, SharedPreferencesProvider(context, "SampleData", 0)) {

    private class Getter : PreferencesGetterAbs<SampleData>() {
        override fun get(): SampleData = SampleData.instance
    }

    companion object : PreferencesCompanionObject<SampleData>("SampleData", ::SampleData, ::Getter)
}

@RunWith(RobolectricTestRunner::class)
class PreferencesDataTest {

    @Test
    fun editBroadcastsGetterAction() {
        SampleData.initialize(RuntimeEnvironment.getApplication())
        var received = 0
        LocalBroadcast.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received++ }
        }, intentFilter(SampleData.getter))

        SampleData.instance.preferences.edit().putBoolean("enabled", true).apply()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, received)
    }
}

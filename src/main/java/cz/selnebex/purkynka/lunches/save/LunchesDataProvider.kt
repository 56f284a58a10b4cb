/*
 * Serves LunchesSync.AUTHORITY from the shared preferences file "LunchesData". These are the
 * preferences that LunchesData reads through its content-provider store.
 */
package cz.selnebex.purkynka.lunches.save

import android.content.SharedPreferences
import cz.selnebex.purkynka.lunches.sync.LunchesSync
import eu.solvator.utils.data.preferences.provider.SharedPreferencesProvider
import eu.solvator.utils.data.preferences.support.VersionedContentProviderPreferences

class LunchesDataProvider : VersionedContentProviderPreferences<SharedPreferences>(LunchesSync.AUTHORITY, 0) {

    /**
     * context!! requires the provider to be attached to a context when this is called.
     */
    override fun onPreparePreferencesProvider() = SharedPreferencesProvider(context!!, "LunchesData", 0)
}

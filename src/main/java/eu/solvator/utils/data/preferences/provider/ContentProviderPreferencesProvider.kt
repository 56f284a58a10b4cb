/*
 * Each call builds a new ContentProviderSharedPreferences for the authority, and each of those
 * registers its own content observer.
 */
package eu.solvator.utils.data.preferences.provider

import android.content.Context
import eu.solvator.utils.data.preferences.support.ContentProviderSharedPreferences

class ContentProviderPreferencesProvider(private val context: Context, private val authority: String)
    : ISharedPreferencesProvider<ContentProviderSharedPreferences> {

    override fun getSharedPreferences() = ContentProviderSharedPreferences(context, authority)
}

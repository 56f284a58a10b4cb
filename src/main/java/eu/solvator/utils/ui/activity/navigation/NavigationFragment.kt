/*
 * Builds a fragment's view by asking the subclass for its content and wrapping it in a loading
 * holder, so that holder's showLoading and hideLoading cover that content; switchFragment passes
 * navigation on to the hosting NavigationActivity.
 */
package eu.solvator.utils.ui.activity.navigation

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import eu.solvator.utils.ui.view.holder.loading.LoadingViewHolder

abstract class NavigationFragment(loadingHolderClass: Class<out LoadingViewHolder>) : Fragment() {

    /**
     * The class needs a no-argument constructor, and one holder lasts as long as the fragment, so
     * its loading count carries over when the view is recreated.
     */
    val holder: LoadingViewHolder = loadingHolderClass.newInstance()

    /**
     * Final so that every subclass view gets wrapped; when the content is null, no wrapper is
     * made.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            onCreateContentView(inflater, container, savedInstanceState)?.let { holder.wrap(it) }

    abstract fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?

    fun switchFragment(fragmentClass: Class<out Fragment>) {
        (activity as NavigationActivity).switchFragment(fragmentClass)
    }
}

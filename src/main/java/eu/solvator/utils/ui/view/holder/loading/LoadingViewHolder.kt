package eu.solvator.utils.ui.view.holder.loading

import android.view.View

// Counts nested showLoading()/hideLoading() pairs: loading shows until the last one hides it.
abstract class LoadingViewHolder {

    private var loadingCount = 0

    /**
     * The count is at least 1 after increment, so this always shows loading.
     */
    fun showLoading() = onLoadingChanged(++loadingCount > 0)

    fun hideLoading() {
        // Extra hides stop at zero, so an unmatched hide can't swallow a later show.
        if (loadingCount > 0) loadingCount--
        onLoadingChanged(loadingCount > 0)
    }

    /**
     * The current state is applied on wrap, so a showLoading() made before wrap still shows.
     */
    fun wrap(content: View): View = onCreateView(content).also { onLoadingChanged(loadingCount > 0) }

    protected abstract fun onCreateView(content: View): View

    protected abstract fun onLoadingChanged(loading: Boolean)
}

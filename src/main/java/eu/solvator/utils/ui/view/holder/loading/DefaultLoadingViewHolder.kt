/*
 * Stacks the content under a centered ProgressBar in a FrameLayout and swaps their visibilities
 * when loading changes.
 */
package eu.solvator.utils.ui.view.holder.loading

import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ProgressBar

// The content with a progress bar over it: while loading, only the progress bar shows.
open class DefaultLoadingViewHolder : LoadingViewHolder() {

    private var frame: FrameLayout? = null

    override fun onCreateView(content: View) = FrameLayout(content.context).apply {
        addView(content)
        addView(ProgressBar(context), FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        frame = this
    }

    override fun onLoadingChanged(loading: Boolean) {
        // The content goes INVISIBLE rather than GONE, so the frame keeps its size; children 0 and
        // 1 follow the order in which onCreateView added them.
        frame?.getChildAt(0)?.visibility = if (loading) View.INVISIBLE else View.VISIBLE
        frame?.getChildAt(1)?.visibility = if (loading) View.VISIBLE else View.GONE
    }
}

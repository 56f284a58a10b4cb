package eu.solvator.utils.ui.view.holder.loading

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

open class DefaultLoadingViewHolder : LoadingViewHolder() {

    private var content: View? = null
    private var progress: View? = null

    override fun onCreateView(content: View): View {
        val context = content.context
        val progress = ProgressBar(context)
        this.content = content
        this.progress = progress
        return FrameLayout(context).apply {
            addView(content)
            addView(progress, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    override fun onLoadingChanged(loading: Boolean) {
        content?.visibility = if (loading) View.INVISIBLE else View.VISIBLE
        progress?.visibility = if (loading) View.VISIBLE else View.GONE
    }
}

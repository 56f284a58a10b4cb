package eu.solvator.utils.ui.view

import android.view.View
import eu.solvator.utils.R

object ViewUtils {

    // View.setTag(key, value) takes resource ids only: string keys share one map under one id.
    fun setTag(view: View, key: String, value: Any?) {
        // The map is created on the first call and stored on the view. A null value stays under
        // its key.
        @Suppress("UNCHECKED_CAST")
        val tags = view.getTag(R.id.solvator_tags) as? MutableMap<String, Any?>
                ?: HashMap<String, Any?>().also { view.setTag(R.id.solvator_tags, it) }
        tags[key] = value
    }
}

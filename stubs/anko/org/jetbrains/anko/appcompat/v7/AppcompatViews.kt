// Stands in for Anko's appcompat-v7 DSL: builders that create support views and add them to their parent.
package org.jetbrains.anko.appcompat.v7

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.LinearLayoutCompat
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import org.jetbrains.anko.wrapContent

@Suppress("ClassName")
open class _LinearLayoutCompat(ctx: Context) : LinearLayoutCompat(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent): T {
        layoutParams = LinearLayoutCompat.LayoutParams(width, height)
        return this
    }
}

private fun <T : View> ViewManager.add(create: (Context) -> T, init: T.() -> Unit): T {
    // The parent must be a ViewGroup here. Anko's own builders also accept an AnkoContext, which
    // this cast rejects.
    val parent = this as ViewGroup
    return create(parent.context).apply(init).also { parent.addView(it) }
}

fun ViewManager.linearLayoutCompat(init: _LinearLayoutCompat.() -> Unit): LinearLayoutCompat = add(::_LinearLayoutCompat, init)

fun ViewManager.tintedImageView(init: AppCompatImageView.() -> Unit): AppCompatImageView = add(::AppCompatImageView, init)

// Stands in for Anko's coroutines Ref/asReference: a weak reference that cancels the coroutine once its object is gone.
package org.jetbrains.anko.coroutines.experimental

import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException

class Ref<out T : Any> internal constructor(obj: T) {
    private val weakRef = WeakReference(obj)

    suspend operator fun invoke(): T = weakRef.get() ?: throw CancellationException()
}

fun <T : Any> T.asReference() = Ref(this)

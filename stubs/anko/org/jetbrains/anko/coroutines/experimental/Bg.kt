// Stands in for Anko's coroutines bg/POOL: runs a block on a background thread pool.
package org.jetbrains.anko.coroutines.experimental

import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.newFixedThreadPoolContext

val POOL = newFixedThreadPoolContext(2 * Runtime.getRuntime().availableProcessors(), "bg")

fun <T> bg(block: () -> T): Deferred<T> = async(POOL) { block() }

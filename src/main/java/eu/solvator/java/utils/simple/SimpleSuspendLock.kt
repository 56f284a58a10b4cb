/*
 * Wraps a coroutine Mutex as a non-reentrant lock whose acquire suspends instead of blocking the
 * thread.
 */
package eu.solvator.java.utils.simple

import kotlinx.coroutines.experimental.sync.Mutex

class SimpleSuspendLock {

    private val mutex = Mutex()

    fun tryAcquire(): Boolean = mutex.tryLock()

    suspend fun acquire() = mutex.lock()

    fun release() = mutex.unlock()
}

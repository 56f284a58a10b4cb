/*
 * Maps an array to its negated size, so larger arrays rank lower.
 */
package cz.selnebex.purkynka.utils

internal object NegateLengthFunction : (Array<*>) -> Int {
    override fun invoke(array: Array<*>) = -array.size
}

/*
 * Folds the end and cancel callbacks into one abstract callback; the finished flag makes each run
 * report at most once and is cleared on every start.
 */
package eu.solvator.utils.animation

import android.animation.Animator

// A cancelled animation also gets onAnimationEnd: onAnimationFinished runs once for both.
abstract class AnimationEndListener : Animator.AnimatorListener {

    private var finished = false

    abstract fun onAnimationFinished(animator: Animator?)

    override fun onAnimationStart(animation: Animator) {
        // Without this reset a listener reused for a restarted animation would stay silent after
        // its first run.
        finished = false
    }

    override fun onAnimationEnd(animation: Animator) = finish(animation)

    override fun onAnimationCancel(animation: Animator) = finish(animation)

    override fun onAnimationRepeat(animation: Animator) = Unit

    private fun finish(animation: Animator) {
        if (finished) return
        finished = true
        onAnimationFinished(animation)
    }
}

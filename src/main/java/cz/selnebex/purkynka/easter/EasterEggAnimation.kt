/*
 * Makes a view spin, grow and shift on each click, then animates it back to its rest state.
 * applyOn builds an instance, stores it on the view under a tag, and calls enable, which installs
 * a click listener that logs an analytics event and starts animateStep. When the step animation
 * finishes, animateRollBack starts after a 200 ms delay, and its own end calls resetView, which
 * sets every property back to its default.
 */
package cz.selnebex.purkynka.easter

import android.animation.Animator
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import com.google.firebase.analytics.FirebaseAnalytics

import eu.solvator.utils.baseActivity
import eu.solvator.utils.animation.AnimationEndListener
import eu.solvator.utils.ui.view.ViewUtils

import kotlin.math.ceil

class EasterEggAnimation private constructor(private val img: View) {
	companion object {
		private const val VIEW_TAG = "cz.selnebex.purkynka.easter.EasterEggAnimation.INSTANCE"

		fun applyOn(view: View) {
			val animator = EasterEggAnimation(view)
			ViewUtils.setTag(view, VIEW_TAG, animator)
			animator.enable()
		}
	}

	private fun animateStep() {
		// Reads the current values of any animation in flight, so repeated clicks build on the
		// partly animated state.
		img.animate().cancel()

		val baseWidth = img.width.toFloat()
		val baseHeight = img.height.toFloat()
		val currentRotation = img.rotation

		// next full turn, offset by a quarter rotation
		val toRotation = 360F * (ceil(((currentRotation -90F) / 360F).toDouble()).toFloat() +1) + 90F
		// grow halfway towards the maximal scale on each click
		val scaleX = img.scaleX + (1.50F - img.scaleX) / 2F
		val scaleY = img.scaleY + (1.50F - img.scaleY) / 2F
		val currentTranslationX = img.translationX
		val currentTranslationY = img.translationY
		// Shifts the view by half of its growth, for example scale 1.25 on a 200 px width gives 25
		// px.
		val toTranslationX = ((scaleX - 1F) * baseWidth) / 2F
		val toTranslationY = ((scaleY - 1F) * baseHeight) / 2F

		// Rotation from 0 goes to 450 and from 450 to 810. Scale goes from 1 to 1.25, then 1.375,
		// and nears 1.5 without reaching it.
		img.animate().rotation(toRotation).scaleX(scaleX).scaleY(scaleY).translationX(toTranslationX).translationY(toTranslationY)
				.setStartDelay(0).setDuration(500).setInterpolator(DecelerateInterpolator())
				.setListener(object: AnimationEndListener() {
					override fun onAnimationFinished(animator: Animator?) {
						animateRollBack()
					}
				})
				.start()
	}

	private fun animateRollBack() {
		img.animate().cancel()
		// Animates every property the step changed back to its default.
		img.animate().rotation(0F).scaleX(1F).scaleY(1F).translationX(0F).translationY(0F)
				.setStartDelay(200).setDuration(500).setInterpolator(AccelerateInterpolator())
				.setListener(object: AnimationEndListener() {
					override fun onAnimationFinished(animator: Animator?) {
						resetView()
					}
				})
				.start()
	}

	fun resetView() {
		img.animate().cancel()
		img.rotation = 0F
		img.translationX = 0F
		img.translationY = 0F
		img.scaleX = 1F
		img.scaleY = 1F
	}

	fun enable() {
		val activity = img.context.baseActivity
		// Without an activity the clicks still animate but are not logged.
		val analytics = if (activity != null) FirebaseAnalytics.getInstance(activity) else null
		img.setOnClickListener {
			analytics?.logEvent("purkynka_easter_egg_clicked", null)
			animateStep()
		}
	}
}

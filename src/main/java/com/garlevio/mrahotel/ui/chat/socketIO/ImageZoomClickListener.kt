/*
 * Shrinks an enlarged image back to its thumbnail bounds when clicked, reversing a zoom. The click
 * cancels any animation held in the activity's currentAnimator, then animates the activity's
 * rlImageExpaded position and scale back to startBounds and startScale. When the animation ends or
 * is cancelled, the enlarged view is hidden, the thumbnail is made opaque and currentAnimator is
 * cleared. The new set is stored in currentAnimator so a later click can cancel it.
 */
package com.garlevio.mrahotel.ui.chat.socketIO

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.RectF
import android.view.View
import android.view.animation.DecelerateInterpolator

class ImageZoomClickListener(
    private val activity: ChatSocketIOActivity,
    private val startBounds: RectF,
    private val startScale: Float,
    private val view: View) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentAnimator = activity.currentAnimator
        // Animate the four positioning/sizing properties in parallel,
        // back to their original values.
        currentAnimator?.cancel()
        // Inside apply the receiver is the builder returned by play, so each with call joins that
        // animator to the first one.
        val set = AnimatorSet()
        set.play(ObjectAnimator.ofFloat(activity.rlImageExpaded, View.X, startBounds.left)).apply {
            with(ObjectAnimator.ofFloat(activity.rlImageExpaded, View.Y, startBounds.top))
            with(ObjectAnimator.ofFloat(activity.rlImageExpaded, View.SCALE_X, startScale))
            with(ObjectAnimator.ofFloat(activity.rlImageExpaded, View.SCALE_Y, startScale))
        }
        // The activity's shortAnimationDuration is an integer in milliseconds; the animator needs
        // a Long.
        set.duration = activity.shortAnimationDuration.toLong()
        set.interpolator = DecelerateInterpolator()
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Hides the shrunk image and makes the thumbnail fully opaque again on both end
                // and cancel.
                activity.rlImageExpaded.visibility = View.INVISIBLE
                view.alpha = 1f
                activity.currentAnimator = null
            }

            override fun onAnimationCancel(animation: Animator) {
                activity.rlImageExpaded.visibility = View.INVISIBLE
                view.alpha = 1f
                activity.currentAnimator = null
            }
        })
        set.start()
        // Stored after start. Cancelling the old set at the top of onClick clears this field
        // through its listener, so it is set again here.
        activity.currentAnimator = set
    }

}

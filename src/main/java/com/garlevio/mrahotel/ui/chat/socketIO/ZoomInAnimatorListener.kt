/*
 * Zoom-in listener for ChatSocketIOActivity; of the activity it writes only currentAnimator, and
 * it keeps its bounds and start scale as fields.
 */
package com.garlevio.mrahotel.ui.chat.socketIO

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.RectF

/**
 * Clears the activity's animator reference whether the zoom finishes or is cancelled.
 */
class ZoomInAnimatorListener(
    private val activity: ChatSocketIOActivity,
    private val startBounds: RectF,
    private val finalBounds: RectF,
    private val startScale: Float) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        // Both paths leave the field null, so it holds an animator only while one runs.
        activity.currentAnimator = null
    }

    override fun onAnimationCancel(animation: Animator) {
        activity.currentAnimator = null
    }

}

package com.garlevio.mrahotel.ui.chat.socketIO

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.AdapterView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.garlevio.mrahotel.R
import com.github.chrisbanes.photoview.PhotoView

/**
 * Handles taps on chat rows. Only rows whose tipe is "image" zoom the image into the overlay. Any
 * other row only logs its message.
 */
internal class ChatSocketIOActivityItemClickListener(val activity: ChatSocketIOActivity) :
    AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        val message: String? = activity.messageAdapter!!.getItem(position)?.message
        Log.e("TAG", " ELEMT : " + message)

        val expandedImageView =
            activity.findViewById<PhotoView>(R.id.expanded_image)
        val txtNamaExpanded =
            activity.findViewById<TextView>(R.id.txtNamaExpanded)
        val txtTimeExpanded =
            activity.findViewById<TextView>(R.id.txtTimeExpanded)
        // Kotlin's equals on a nullable String returns false for null, so a missing item or tipe
        // skips the zoom.
        if (activity.messageAdapter!!.getItem(position)?.tipe.equals("image")) {
            txtNamaExpanded.text =
                activity.messageAdapter!!.getItem(position)?.username
            txtTimeExpanded.text =
                activity.messageAdapter!!.getItem(position)?.time

            Glide.with(activity.context)
                .load(message)
                .fitCenter()
                .into(expandedImageView)
            val startBoundsInt = Rect()
            val finalBoundsInt = Rect()
            val globalOffset = Point()
            // The start bounds are the global visible rectangle of the thumbnail,
            // and the final bounds are the global visible rectangle of the container
            // view. Also set the container view's offset as the origin for the
            // bounds, since that's the origin for the positioning animation
            // properties (X, Y).
            view.getGlobalVisibleRect(startBoundsInt)
            activity.findViewById<View>(R.id.rlRoot)
                .getGlobalVisibleRect(finalBoundsInt, globalOffset)
            startBoundsInt.offset(-globalOffset.x, -globalOffset.y)
            finalBoundsInt.offset(-globalOffset.x, -globalOffset.y)
            val startBounds = RectF(startBoundsInt)
            val finalBounds = RectF(finalBoundsInt)

            // Adjust the start bounds to be the same aspect ratio as the final
            // bounds using the "center crop" technique. This prevents undesirable
            // stretching during the animation. Also calculate the start scaling
            // factor (the end scaling factor is always 1.0).
            val startScale: Float
            // Example: a 1080x1920 container (ratio 0.5625) and a 300x200 thumbnail (ratio 1.5)
            // take the else branch. That gives startScale = 300/1080 ≈ 0.278 and startHeight ≈
            // 533, so top and bottom each move out by 166.
            if ((finalBounds.width() / finalBounds.height()
                        > startBounds.width() / startBounds.height())
            ) {
                // Extend start bounds horizontally
                startScale = startBounds.height() / finalBounds.height()
                val startWidth: Float = startScale * finalBounds.width()
                val deltaWidth = (startWidth - startBounds.width()) / 2
                // toInt truncates the half-delta toward zero, so each edge can be up to one pixel
                // short of the exact aspect match.
                startBounds.left -= deltaWidth.toInt().toFloat()
                startBounds.right += deltaWidth.toInt().toFloat()
            } else {
                // Extend start bounds vertically
                startScale = startBounds.width() / finalBounds.width()
                val startHeight: Float = startScale * finalBounds.height()
                val deltaHeight = (startHeight - startBounds.height()) / 2
                startBounds.top -= deltaHeight.toInt().toFloat()
                startBounds.bottom += deltaHeight.toInt().toFloat()
            }
            // Show the zoomed-in view. When the animation begins, it will
            // position the zoomed-in view in the place of the thumbnail.
            activity.rlImageExpaded.visibility = View.VISIBLE
            expandedImageView.visibility = View.VISIBLE
            // Set the pivot point for SCALE_X and SCALE_Y transformations
            // to the top-left corner of the zoomed-in view (the default
            // is the center of the view).
            activity.rlImageExpaded.pivotX = 0f;
            activity.rlImageExpaded.pivotY = 0f;
            // Construct and run the parallel animation of the four translation and
// scale properties (X, Y, SCALE_X, and SCALE_Y).
            val set = AnimatorSet()
            val builder = set.play(
                ObjectAnimator.ofFloat(
                    activity.rlImageExpaded,
                    View.X, startBounds.left,
                    finalBounds.left
                )
            )
            builder.with(
                ObjectAnimator
                    .ofFloat(
                        activity.rlImageExpaded, View.Y, startBounds.top, finalBounds.top
                    )
            )
            builder.with(
                ObjectAnimator
                    .ofFloat(
                        activity.rlImageExpaded,
                        View.SCALE_X, startScale, 1f
                    )
            )
            builder.with(
                ObjectAnimator
                    .ofFloat(
                        activity.rlImageExpaded,
                        View.SCALE_Y, startScale, 1f
                    )
            )

            // Duration comes from the activity, so every image zoom runs at the same speed.
            set.duration = activity.shortAnimationDuration.toLong()
            set.interpolator = DecelerateInterpolator()
            // The listener gets the same bounds and scale that drive this animation.
            set.addListener(ZoomInAnimatorListener(activity,startBounds,finalBounds,startScale))
            set.start()
            // The running set is stored on the activity so code outside this listener can reach
            // it.
            activity.currentAnimator = set
            // The overlay's tap handler gets the thumbnail bounds, start scale and tapped row view
            // computed here.
            activity.rlImageExpaded.setOnClickListener(
                ImageZoomClickListener(
                    activity,
                    startBounds,
                    startScale,
                    view
                )
            )

        }
    }


}

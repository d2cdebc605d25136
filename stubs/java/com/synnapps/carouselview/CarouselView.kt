// Stand-in for com.synnapps.carouselview.CarouselView, which no registry serves: a view for layouts showing pageCount
// images one at a time, each filled through the ImageListener. A tap or a swipe to the left shows the next one (after
// the last, the first again); a swipe to the right the one before.
package com.synnapps.carouselview

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import kotlin.math.abs

class CarouselView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val imageView = ImageView(context)
    private var imageListener: ImageListener? = null
    private var currentPage = 0

    var pageCount = 0
        set(value) {
            field = value
            showPage(currentPage)
        }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            showPage(currentPage + 1)
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (abs(velocityX) <= abs(velocityY)) return false
            showPage(if (velocityX < 0) currentPage + 1 else currentPage - 1)
            return true
        }
    })

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setImageListener(imageListener: ImageListener) {
        this.imageListener = imageListener
        showPage(currentPage)
    }

    override fun onTouchEvent(event: MotionEvent) = gestureDetector.onTouchEvent(event)

    private fun showPage(page: Int) {
        if (pageCount == 0) {
            currentPage = 0
            imageView.setImageDrawable(null)
            return
        }
        currentPage = Math.floorMod(page, pageCount)
        imageListener?.setImageForPosition(currentPage, imageView)
    }
}

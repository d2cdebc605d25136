// Stand-in for com.synnapps.carouselview.ImageListener: fills the image of one page of a CarouselView.
package com.synnapps.carouselview

import android.widget.ImageView

interface ImageListener {
    fun setImageForPosition(position: Int, imageView: ImageView?)
}

// Stand-in for chrisbanes' PhotoView (com.github.chrisbanes.photoview), not served in the API the app uses: the app
// only loads images into it, so it is a plain ImageView for layouts, without pinch zoom.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PhotoView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs)

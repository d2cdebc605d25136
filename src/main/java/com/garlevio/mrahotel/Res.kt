/*
 * Resources subclass built from another Resources' assets, display metrics and configuration,
 * which overrides color lookup so that one named color entry returns a fixed value. All other ids
 * fall through to the platform lookup. The one-argument getColor forwards to the two-argument form
 * with a null theme, so both paths share the same substitution.
 */
package com.garlevio.mrahotel

import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes

class Res(original: Resources) : Resources(original.assets, original.displayMetrics, original.configuration) {

    @ColorInt
    override fun getColor(@ColorRes id: Int): Int {
        return getColor(id, null)
    }

    @ColorInt
    override fun getColor(@ColorRes id: Int, theme: Theme?): Int {
        // Matching is by entry name rather than by id, so any color resource named light_blue_600
        // resolves to Color.RED.
        return when (getResourceEntryName(id)) {
            "light_blue_600" -> Color.RED
            else -> {
                // The themed getColor(int, Theme) exists only from API 23, so older devices use
                // the untyped call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    super.getColor(id, theme)
                } else {
                    super.getColor(id)
                }
            }
        }
    }
}

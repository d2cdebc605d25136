// Stand-in for aminography's PrimeDatePicker LightThemeFactory: the colours and shapes of the stand-in PrimeDatePicker,
// each one open for a theme to override.
package com.aminography.primedatepicker.picker.theme

import android.content.Context
import android.graphics.Color
import android.util.SparseIntArray
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.aminography.primedatepicker.common.BackgroundShapeType

open class LightThemeFactory {
    /** Set by the picker before it reads any colour. */
    internal lateinit var context: Context

    protected fun getColor(@ColorRes colorResId: Int): Int = ContextCompat.getColor(context, colorResId)

    open fun getDialogBackgroundColor(): Int = Color.WHITE

    open fun getCalendarViewBackgroundColor(): Int = Color.WHITE

    open fun getPickedDayBackgroundShapeType(): BackgroundShapeType = BackgroundShapeType.CIRCLE

    open fun getCalendarViewPickedDayBackgroundColor(): Int = BLUE

    open fun getCalendarViewPickedDayInRangeBackgroundColor(): Int = LIGHT_BLUE

    open fun getCalendarViewPickedDayInRangeLabelTextColor(): Int = DARK_GRAY

    open fun getCalendarViewTodayLabelTextColor(): Int = BLUE

    /** Label colours keyed by java.util.Calendar's day constants, SUNDAY = 1 to SATURDAY = 7. */
    open fun getCalendarViewWeekLabelTextColors(): SparseIntArray = SparseIntArray()

    open fun getSelectionBarBackgroundColor(): Int = BLUE

    open fun getSelectionBarRangeDaysItemBackgroundColor(): Int = DARK_BLUE

    open fun getSelectionBarRangeDaysItemTopLabelTextColor(): Int = Color.WHITE

    open fun getActionBarPositiveTextColor(): Int = BLUE

    open fun getActionBarTodayTextColor(): Int = Color.WHITE

    open fun getGotoViewBackgroundColor(): Int = BLUE

    open fun getCalendarViewMonthLabelTextColor(): Int = DARK_GRAY

    open fun getCalendarViewShowAdjacentMonthDays(): Boolean = false

    private companion object {
        const val BLUE = 0xFF1E88E5.toInt()
        const val DARK_BLUE = 0xFF1565C0.toInt()
        const val LIGHT_BLUE = 0xFFBBDEFB.toInt()
        const val DARK_GRAY = 0xFF212121.toInt()
    }
}

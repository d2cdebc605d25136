/*
 * Supplies the colours and shapes for the date picker's light theme. Three brand colours come from
 * the "mobileConfig" preferences, and the rest come from fixed app resources. The object is a
 * top-level value, so its init block runs once, on first use, and BookFragment.bookContext must
 * already be set by then; preference changes made later are not picked up. Stored colours are hex
 * digits without "#", which each parse call adds.
 */
package com.garlevio.mrahotel.ui.book

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.util.SparseIntArray

import com.aminography.primedatepicker.common.BackgroundShapeType
import com.aminography.primedatepicker.picker.theme.LightThemeFactory
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.book.BookFragment

import java.util.Calendar

val themeFactory = object : LightThemeFactory() {
    // Init overwrites all three fields and runs after these initialisers. A missing key yields
    // "FF40C4FF" instead.
    private var colorPrimary = "#b2fba5"
    private var colorSecondary = "#b2fba5"
    private var colorAccent = "#b2fba5"

    init {
        Log.e("TAG", "themeFactory - colorPrimary : ${BookFragment.bookContext.getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)?.getString("colorPrimary", "FF40C4FF")}")
        colorPrimary = BookFragment.bookContext.getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)?.getString("colorPrimary", "FF40C4FF").toString()
        colorSecondary = BookFragment.bookContext.getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)?.getString("colorSecondary", "FF40C4FF").toString()
        colorAccent = BookFragment.bookContext.getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)?.getString("colorAccent", "FF40C4FF").toString()
    }

    override fun getDialogBackgroundColor(): Int {
        return getColor(R.color.white)
    }

    override fun getCalendarViewBackgroundColor(): Int {
        return getColor(R.color.white)
    }

    override fun getPickedDayBackgroundShapeType(): BackgroundShapeType {
        return BackgroundShapeType.ROUND_SQUARE
    }

    override fun getCalendarViewPickedDayBackgroundColor(): Int {
        // Picked days and in-range days share colorPrimary, so a range shows as one block of that
        // colour, with gray900 labels from the next override.
        return Color.parseColor("#"+colorPrimary)
    }

    override fun getCalendarViewPickedDayInRangeBackgroundColor(): Int {
        return Color.parseColor("#"+colorPrimary)
    }

    override fun getCalendarViewPickedDayInRangeLabelTextColor(): Int {
        return getColor(R.color.gray900)
    }

    override fun getCalendarViewTodayLabelTextColor(): Int {
        return Color.parseColor("#"+colorSecondary)
    }

    override fun getCalendarViewWeekLabelTextColors(): SparseIntArray {
        // Keys are Calendar day constants, from SUNDAY=1 to SATURDAY=7, so a capacity of 7 covers
        // every entry. Weekend labels get red300 and weekday labels get indigo500.
        val colors = SparseIntArray(7)
        val red = getColor(R.color.red300)
        val indigo = getColor(R.color.indigo500)
        colors.put(Calendar.SATURDAY, red)
        colors.put(Calendar.SUNDAY, red)
        colors.put(Calendar.MONDAY, indigo)
        colors.put(Calendar.TUESDAY, indigo)
        colors.put(Calendar.WEDNESDAY, indigo)
        colors.put(Calendar.THURSDAY, indigo)
        colors.put(Calendar.FRIDAY, indigo)
        return colors
    }

    override fun getSelectionBarBackgroundColor(): Int {
        return Color.parseColor("#"+colorPrimary)
    }

    override fun getSelectionBarRangeDaysItemBackgroundColor(): Int {
        // Range-day items use colorSecondary against the colorPrimary selection bar, with white
        // top labels from the override below.
        return Color.parseColor("#"+colorSecondary)
    }

    override fun getSelectionBarRangeDaysItemTopLabelTextColor(): Int {
        return getColor(R.color.white)
    }

    override fun getActionBarPositiveTextColor(): Int {
        return Color.parseColor("#"+colorPrimary)
    }

    override fun getActionBarTodayTextColor(): Int {
        return getColor(R.color.white)
    }

    override fun getGotoViewBackgroundColor(): Int {
        return Color.parseColor("#"+colorPrimary)
    }

    override fun getCalendarViewMonthLabelTextColor(): Int {
        return getColor(R.color.black)
    }

    // you can override more properties

    override fun getCalendarViewShowAdjacentMonthDays(): Boolean {
        return true
    }
}

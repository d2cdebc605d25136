// Stand-in for aminography's PrimeDatePicker (com.aminography.primedatepicker), which no registry serves: a dialog
// that picks a range of days in a plain month grid. It opens on the month of the day it is made with, starts with the
// range given to initiallyPickedRangeDays, refuses days before minPossibleDate, and hands the first and the last day
// picked to the RangeDaysPickCallback when OK is pressed. A click picks the first day, the next click on that day or a
// later one the last day; a click on an earlier day, or after both are picked, starts again.
package com.aminography.primedatepicker.picker

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.aminography.primecalendar.civil.CivilCalendar
import com.aminography.primedatepicker.common.BackgroundShapeType
import com.aminography.primedatepicker.picker.callback.RangeDaysPickCallback
import com.aminography.primedatepicker.picker.theme.LightThemeFactory
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Calendar
import java.util.Locale

class PrimeDatePicker : DialogFragment() {
    private var callback: RangeDaysPickCallback? = null
    private var themeFactory = LightThemeFactory()
    private var minDate: LocalDate? = null
    private var shownMonth = YearMonth.now()
    private var startDay: LocalDate? = null
    private var endDay: LocalDate? = null

    private lateinit var monthLabel: TextView
    private lateinit var startLabel: TextView
    private lateinit var endLabel: TextView
    private lateinit var okButton: TextView
    private val dayCells = ArrayList<TextView>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        themeFactory.context = context
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(themeFactory.getDialogBackgroundColor())

        val selectionBar = LinearLayout(context)
        selectionBar.setBackgroundColor(themeFactory.getSelectionBarBackgroundColor())
        selectionBar.setPadding(dp(4), dp(4), dp(4), dp(4))
        startLabel = selectionBarItem(selectionBar)
        endLabel = selectionBarItem(selectionBar)
        root.addView(selectionBar)

        val header = LinearLayout(context)
        header.gravity = Gravity.CENTER_VERTICAL
        header.addView(button("<", themeFactory.getCalendarViewMonthLabelTextColor()) { showMonth(shownMonth.minusMonths(1)) })
        monthLabel = TextView(context)
        monthLabel.gravity = Gravity.CENTER
        monthLabel.setTextColor(themeFactory.getCalendarViewMonthLabelTextColor())
        header.addView(monthLabel, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        header.addView(button(">", themeFactory.getCalendarViewMonthLabelTextColor()) { showMonth(shownMonth.plusMonths(1)) })
        root.addView(header)

        val calendarView = LinearLayout(context)
        calendarView.orientation = LinearLayout.VERTICAL
        calendarView.setBackgroundColor(themeFactory.getCalendarViewBackgroundColor())
        val weekLabels = LinearLayout(context)
        val weekLabelColors = themeFactory.getCalendarViewWeekLabelTextColors()
        for (column in 0 until 7) {
            val weekLabel = TextView(context)
            weekLabel.gravity = Gravity.CENTER
            weekLabel.text = DayOfWeek.SUNDAY.plus(column.toLong()).getDisplayName(TextStyle.SHORT, Locale.getDefault())
            weekLabel.setTextColor(weekLabelColors.get(Calendar.SUNDAY + column, Color.GRAY))
            weekLabels.addView(weekLabel, LinearLayout.LayoutParams(0, dp(32), 1f))
        }
        calendarView.addView(weekLabels)
        dayCells.clear()
        // The days sit in one fixed grid of six weeks that always starts on Sunday, and the arrows
        // move it a month at a time. The real PrimeDatePicker scrolls through its months instead,
        // and its builder can set the first day of the week.
        repeat(6) {
            val week = LinearLayout(context)
            repeat(7) {
                val dayCell = TextView(context)
                dayCell.gravity = Gravity.CENTER
                dayCells.add(dayCell)
                week.addView(dayCell, LinearLayout.LayoutParams(0, dp(40), 1f))
            }
            calendarView.addView(week)
        }
        root.addView(calendarView)

        val actionBar = LinearLayout(context)
        actionBar.gravity = Gravity.END
        actionBar.setPadding(dp(8), dp(8), dp(8), dp(8))
        // The action bar here holds only Today and OK, so the dialog closes without picking only
        // when it is dismissed from outside. The real dialog also has a negative button that
        // closes it without a pick.
        val todayButton = button("Today", themeFactory.getActionBarTodayTextColor()) { showMonth(YearMonth.now()) }
        todayButton.setBackgroundColor(themeFactory.getGotoViewBackgroundColor())
        actionBar.addView(todayButton)
        okButton = button("OK", themeFactory.getActionBarPositiveTextColor()) {
            callback?.onRangeDaysPicked(startDay!!.toCivilCalendar(), endDay!!.toCivilCalendar())
            dismiss()
        }
        actionBar.addView(okButton)
        root.addView(actionBar)

        showMonth(shownMonth)
        return root
    }

    private fun selectionBarItem(selectionBar: LinearLayout): TextView {
        val item = TextView(requireContext())
        item.gravity = Gravity.CENTER
        item.setPadding(dp(8), dp(8), dp(8), dp(8))
        item.setBackgroundColor(themeFactory.getSelectionBarRangeDaysItemBackgroundColor())
        item.setTextColor(themeFactory.getSelectionBarRangeDaysItemTopLabelTextColor())
        val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        params.setMargins(dp(4), dp(4), dp(4), dp(4))
        selectionBar.addView(item, params)
        return item
    }

    private fun button(label: String, textColor: Int, onClick: () -> Unit): TextView {
        val button = TextView(requireContext())
        button.text = label
        button.setTextColor(textColor)
        button.setPadding(dp(16), dp(8), dp(16), dp(8))
        button.setOnClickListener { onClick() }
        return button
    }

    private fun pick(day: LocalDate) {
        val start = startDay
        if (start == null || endDay != null || day.isBefore(start)) {
            startDay = day
            endDay = null
        } else {
            endDay = day
        }
        showMonth(shownMonth)
    }

    private fun showMonth(month: YearMonth) {
        shownMonth = month
        val dayFormat = DateTimeFormatter.ofPattern("d MMM yyyy")
        monthLabel.text = month.format(DateTimeFormatter.ofPattern("MMMM yyyy"))
        startLabel.text = "From\n" + (startDay?.format(dayFormat) ?: "-")
        endLabel.text = "To\n" + (endDay?.format(dayFormat) ?: "-")
        okButton.isEnabled = endDay != null
        okButton.alpha = if (endDay != null) 1f else 0.4f

        val today = LocalDate.now()
        val firstDay = month.atDay(1).minusDays((month.atDay(1).dayOfWeek.value % 7).toLong())
        dayCells.forEachIndexed { index, dayCell ->
            val day = firstDay.plusDays(index.toLong())
            val inMonth = YearMonth.from(day) == month
            val shown = inMonth || themeFactory.getCalendarViewShowAdjacentMonthDays()
            val pickable = shown && minDate?.let { day.isBefore(it) } != true
            dayCell.text = if (shown) day.dayOfMonth.toString() else ""
            dayCell.isEnabled = pickable
            dayCell.setOnClickListener(if (pickable) View.OnClickListener { pick(day) } else null)
            val start = startDay
            val end = endDay
            when {
                shown && (day == start || day == end) -> {
                    dayCell.background = pickedDayBackground()
                    dayCell.setTextColor(Color.WHITE)
                }
                shown && start != null && end != null && day.isAfter(start) && day.isBefore(end) -> {
                    dayCell.setBackgroundColor(themeFactory.getCalendarViewPickedDayInRangeBackgroundColor())
                    dayCell.setTextColor(themeFactory.getCalendarViewPickedDayInRangeLabelTextColor())
                }
                else -> {
                    dayCell.background = null
                    dayCell.setTextColor(
                        when {
                            !pickable -> Color.LTGRAY
                            day == today -> themeFactory.getCalendarViewTodayLabelTextColor()
                            !inMonth -> Color.GRAY
                            else -> Color.BLACK
                        }
                    )
                }
            }
        }
    }

    private fun pickedDayBackground(): GradientDrawable {
        val background = GradientDrawable()
        background.setColor(themeFactory.getCalendarViewPickedDayBackgroundColor())
        if (themeFactory.getPickedDayBackgroundShapeType() == BackgroundShapeType.CIRCLE) {
            background.shape = GradientDrawable.OVAL
        } else {
            background.cornerRadius = dp(8).toFloat()
        }
        return background
    }

    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

    class Builder internal constructor(private val initialDate: CivilCalendar) {
        private var callback: RangeDaysPickCallback? = null
        private var startDay: CivilCalendar? = null
        private var endDay: CivilCalendar? = null
        private var minDate: CivilCalendar? = null
        private var themeFactory = LightThemeFactory()

        fun pickRangeDays(callback: RangeDaysPickCallback): Builder = apply { this.callback = callback }

        fun initiallyPickedRangeDays(startDay: CivilCalendar, endDay: CivilCalendar): Builder = apply {
            this.startDay = startDay
            this.endDay = endDay
        }

        fun minPossibleDate(minDate: CivilCalendar): Builder = apply { this.minDate = minDate }

        fun applyTheme(themeFactory: LightThemeFactory): Builder = apply { this.themeFactory = themeFactory }

        fun build(): PrimeDatePicker {
            val picker = PrimeDatePicker()
            picker.callback = callback
            picker.themeFactory = themeFactory
            picker.minDate = minDate?.toLocalDate()
            picker.shownMonth = YearMonth.from(initialDate.toLocalDate())
            picker.startDay = startDay?.toLocalDate()
            picker.endDay = endDay?.toLocalDate()
            return picker
        }
    }

    companion object {
        /**
         * Only CivilCalendar days are taken here, so every grid is a Gregorian month. The real
         * dialogWith takes any PrimeCalendar and lays out the months of that calendar's own
         * system.
         */
        fun dialogWith(initialDate: CivilCalendar) = Builder(initialDate)

        private fun CivilCalendar.toLocalDate(): LocalDate =
            LocalDate.of(get(Calendar.YEAR), get(Calendar.MONTH) + 1, get(Calendar.DAY_OF_MONTH))

        private fun LocalDate.toCivilCalendar() = CivilCalendar().also { it.set(year, monthValue - 1, dayOfMonth) }
    }
}

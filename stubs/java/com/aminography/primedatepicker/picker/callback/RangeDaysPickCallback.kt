// Stand-in for aminography's PrimeDatePicker RangeDaysPickCallback: receives the first and the last day picked.
package com.aminography.primedatepicker.picker.callback

import com.aminography.primecalendar.civil.CivilCalendar

fun interface RangeDaysPickCallback {
    fun onRangeDaysPicked(startDay: CivilCalendar, endDay: CivilCalendar)
}

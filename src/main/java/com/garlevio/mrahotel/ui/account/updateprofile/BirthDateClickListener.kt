/*
 * Shows a date picker for the birth date and sends the whole profile with the chosen date through
 * the presenter's doUpdateName. Name, address, birth place and user id are read from the
 * "myProfile" preferences when the field is tapped, not when a date is chosen. The access token
 * from "userLogin" and a UTC timestamp are read at the moment a date is set. The text view then
 * shows the new date whether or not a request was sent.
 */
package com.garlevio.mrahotel.ui.account.updateprofile

import android.app.DatePickerDialog
import android.content.Context
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import com.garlevio.mrahotel.model.PayloadResponse
import com.garlevio.mrahotel.model.SessionResponse
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Calendar

internal class BirthDateClickListener(
    private val activity: UpdateProfileActivity,
    private val txtBirthDate: TextView
) : View.OnClickListener {
    override fun onClick(v: View) {
        // These values are captured by the picker callback below, so edits made to the preferences
        // while the picker is open are not sent.
        val pref = activity.getSharedPreferences("myProfile", Context.MODE_PRIVATE)
        val userId = pref.getString("userId", " ")
        val name = pref.getString("name", " ")
        val address = pref.getString("address", " ")
        val birthPlace = pref.getString("birthdayPlace", " ")
        val birthDate = pref.getString("birthdayDate", " ")
        val datePickerDialog = activity?.let {
            DatePickerDialog(
                it,
                object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(
                        datePicker: DatePicker,
                        year: Int,
                        month: Int,
                        dayOfMonth: Int
                    ) {
                        val calendar = Calendar.getInstance()
                        // Calls set(year, month, day). The month is zero-based as the picker gives
                        // it, and the time of day stays at the current time.
                        calendar[year, month] = dayOfMonth
                        // MMMM writes the full month name in the default locale, so year 1994,
                        // month 2, day 5 gives "1994-March-05" in English.
                        val sdf = SimpleDateFormat("yyyy-MMMM-dd")
                        val dateString = sdf.format(calendar.time)
                        val pref =
                            activity.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                        val accessToken = pref.getString("accessToken", " ")
                        val formatter =
                            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                                .withZone(ZoneOffset.UTC)
                        // The timestamp uses a 24-hour clock in UTC, for example "yyyy-MM-dd
                        // 14:05:09", regardless of the device's time zone.
                        val timestamp = formatter.format(Instant.now())
                        val sessionResponse = SessionResponse()
                        sessionResponse.userId = userId
                        sessionResponse.timestamp = timestamp
                        val payloadResponse = PayloadResponse()
                        payloadResponse.name = name
                        payloadResponse.address = address
                        payloadResponse.birthdayPlace = birthPlace
                        payloadResponse.birthdayDate = dateString
                        // With no presenter, no request is made, but the label below is still
                        // updated.
                        if (activity.mPresenter != null) {
                            activity.mPresenter?.doUpdateName(
                                payloadResponse,
                                accessToken.toString(),
                                sessionResponse
                            )
                        }
                        txtBirthDate.text = dateString
                    }
                },
                // the picker opens 30 years before the activity's current date
                activity.year - 30,
                activity.month,
                activity.day
            )
        }
        // The dialog only opens here, after all its settings above are in place.
        datePickerDialog?.show()
    }
}

/*
 * Loads a booking and can check it in: onCreate calls request(false) to show the booking, and the
 * button calls request(true). request builds a session from "userLogin" plus the stored id, then
 * runs the call on the IO dispatcher with a 100 s limit. On the main thread it either shows the
 * booking through showBooking or reports the error in a dialog. btnCheckIn stays disabled while a
 * request is in flight.
 */
package com.garlevio.mrahotel.ui.trips.active.ongoing

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.model.PayloadResponse
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

/**
 * Online check-in of the upcoming booking whose id is stored in "idCheckIn". Checking in makes it
 * an ongoing stay, and the room number it was given is shown.
 */
class CheckInActivity : AppCompatActivity() {

    private lateinit var txtRoomName: TextView
    private lateinit var txtConfirmationNumber: TextView
    private lateinit var txtPeriod: TextView
    private lateinit var txtRoomNumber: TextView
    private lateinit var btnCheckIn: Button

    val api = ApiFactory.apiService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_check_in)

        txtRoomName = findViewById(R.id.txtRoomName)
        txtConfirmationNumber = findViewById(R.id.txtConfirmationNumber)
        txtPeriod = findViewById(R.id.txtPeriod)
        txtRoomNumber = findViewById(R.id.txtRoomNumber)
        btnCheckIn = findViewById(R.id.btnCheckIn)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }

        btnCheckIn.setOnClickListener { request(true) }
        // The first load runs after the listener is set, and the button stays disabled until that
        // load succeeds or fails.
        request(false)
    }

    /** Loads the booking, or with checkIn true checks it in; the reply is the booking either way. */
    fun request(checkIn: Boolean) {
        // With no stored id, the request is sent with " " as the booking id.
        val id = getSharedPreferences("idCheckIn", MODE_PRIVATE).getString("id", " ")
        val userLogin = getSharedPreferences("userLogin", MODE_PRIVATE)
        val token = userLogin.getString("accessToken", " ").toString()
        val session = JSONObject()
        session.put("userId", userLogin.getString("userId", " "))
        session.put("timestamp", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(Instant.now()))
        val data = JSONObject()
        data.put("session", session)
        // The booking id goes in payload beside the session, and both endpoints get this same
        // body.
        data.put("payload", JSONObject().put("id", id))
        val requestBody = data.toString().toRequestBody("application/json".toMediaTypeOrNull())

        // Disabled before the request so that a second tap cannot send another check-in while one
        // is pending.
        btnCheckIn.isEnabled = false
        GlobalScope.launch(Dispatchers.IO) {
            var response: Response<OnGoingResponse>? = null
            var error: String? = null
            withTimeoutOrNull(100000) {
                try {
                    // Both calls answer with the same OnGoingResponse shape, so one handler below
                    // serves both.
                    response = if (checkIn) api.checkIn(token, requestBody) else api.getDetailUpComing(token, requestBody)
                } catch (e: Exception) {
                    error = e.message
                }
            }
            withContext(Dispatchers.Main) {
                val body = response?.body()
                val booking = body?.payload
                if (body?.status?.statusCode == "000" && booking != null) {
                    showBooking(booking, checkIn)
                } else {
                    btnCheckIn.isEnabled = true
                    // The message falls back from the server's statusDesc to the exception's
                    // message to a fixed text. A timeout leaves both null and shows the fixed
                    // text.
                    dialog("Warning", body?.status?.statusDesc ?: error ?: "Failed to reach the hotel")
                }
            }
        }
    }

    fun showBooking(booking: PayloadResponse, checkedIn: Boolean) {
        txtRoomName.text = booking.roomName
        txtConfirmationNumber.text = "Confirmation Number : ${booking.confirmationNumber}"
        txtPeriod.text = "${booking.startDate} - ${booking.endDate}"
        // After a check-in the button is hidden and the assigned room number is shown; a plain
        // load just re-enables the button.
        if (checkedIn) {
            txtRoomNumber.text = "Room Number : ${booking.roomNumber}"
            txtRoomNumber.visibility = View.VISIBLE
            btnCheckIn.visibility = View.GONE
            dialog("Success", "Check-in complete. Your room number is ${booking.roomNumber}.")
        } else {
            btnCheckIn.isEnabled = true
        }
    }

    /**
     * Used both for errors, titled "Warning", and for the check-in confirmation, titled "Success".
     */
    fun dialog(title: String, msg: String) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setIcon(R.mipmap.ic_dip)
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .setMessage(msg)
            .show()
    }
}

/*
 * Handles the phone-number sheet's save button. An empty input or one outside the allowed length
 * gets an error dialog, and the sheet stays open. A valid number is stored on the activity and
 * sent to the presenter's sendOTP with a session built from the "userLogin" user id and a UTC
 * timestamp, and then the sheet closes.
 */
package com.garlevio.mrahotel.ui.account.updateprofile

import android.content.Context
import android.view.View
import android.widget.EditText

import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.PayloadResponse
import com.garlevio.mrahotel.model.SessionResponse
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

class SavePhoneNumberClickListener(private val parent: EditPhoneNumberClickListener, private val bottomSheetView: View, private val bottomSheetDialog: BottomSheetDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        val txtInputPhoneNumber = bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber)

        if (txtInputPhoneNumber.text.toString().isNotEmpty()) {
            // Accepts 10 to 15 characters, so "081234567" (9) is rejected and "0812345678" (10)
            // passes; the characters themselves are not checked.
            if (bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.length <= 9 || bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.length > 15) {
                this.parent.activity.dialogError("Invalid Phone Number, please check again")
            } else {
                // Unlike the address save, the user id comes from "userLogin" rather than from the
                // sheet opener.
                val spUser = this.parent.activity.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                val accessToken: String? = spUser.getString("accessToken"," ")
                val userId = spUser.getString("userId"," ")
                // withZone is needed to format an Instant with date and time fields; without it
                // formatting throws.
                val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
                val timestamp: String = formatter.format(Instant.now())

                val sessionModel = SessionResponse()
                sessionModel.userId = userId
                sessionModel.timestamp = timestamp

                val payloadModel = PayloadResponse()
                payloadModel.phoneNumber = bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.toString()
                // The number is kept on the activity before the OTP request goes out.
                this.parent.activity.phoneNumberChangePassword = bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.toString()

                // If mPresenter is null, no OTP is requested but the sheet still closes.
                this.parent.activity.mPresenter?.sendOTP(payloadModel, accessToken.toString(), sessionModel)
                bottomSheetDialog.dismiss()
            }
        } else {
            this.parent.activity.dialogError("Phone Number is Empty")
        }
    }
}

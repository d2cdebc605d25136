/*
 * Handles the address sheet's save button. An empty input is rejected with an error dialog.
 * Otherwise it builds a session from the user id passed in by the sheet opener and a UTC
 * timestamp. The payload carries the new address with the stored name, birth place and birth date.
 * Both go to the presenter's doUpdateName with the access token from "userLogin". The parent's
 * text view is set as soon as the request is handed over, and nothing here reads a response.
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

class SaveAddressClickListener(private val parent: EditAddressClickListener,
                               private val bottomSheetView: View,
                               private val userId: String?,
                               private val name: String?,
                               private val birthdayPlace: String?,
                               private val birthdayDate: String?,
                               private val bottomSheetDialog: BottomSheetDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Only an empty string is rejected; a lone space passes.
        if (bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).text.toString().isNotEmpty()) {
            // A missing token yields " "; toString below would turn a null into "null".
            val accessToken: String? = this.parent.activity.getSharedPreferences("userLogin", Context.MODE_PRIVATE).getString("accessToken"," ")
            // The zone is required because an Instant has no calendar fields of its own; without
            // withZone, formatting it with this pattern throws.
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
            val timestamp: String = formatter.format(Instant.now())

            val sessionModel = SessionResponse()
            sessionModel.userId = userId
            sessionModel.timestamp = timestamp

            val payloadModel = PayloadResponse()
            payloadModel.name = name
            payloadModel.address = bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).text.toString()
            payloadModel.birthdayPlace = birthdayPlace
            payloadModel.birthdayDate = birthdayDate

            // mPresenter is nullable; when it is null no request is made, but the text update and
            // dismissal below still run.
            this.parent.activity.mPresenter?.doUpdateName(payloadModel, accessToken.toString(), sessionModel)
            this.parent.txtAddress.text = bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).text.toString()
            bottomSheetDialog.dismiss()
        } else {
            this.parent.activity.dialogError("Address is Empty")
        }
    }
}

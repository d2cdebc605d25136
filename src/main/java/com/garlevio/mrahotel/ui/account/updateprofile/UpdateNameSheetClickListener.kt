/*
 * Saves a new name from the bottom sheet. When the input is non-empty, it builds a session with
 * the stored user id and a UTC timestamp, plus a payload of the typed name and the other cached
 * fields. These go to the presenter's doUpdateName together with the current access token. The
 * parent listener's name label is then updated and the sheet is dismissed. On empty input it shows
 * an error and leaves the sheet open.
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

/**
 * Save handler for the name bottom sheet. Only the name comes from the input. The other fields are
 * those read when the sheet opened.
 */
internal class UpdateNameSheetClickListener(
    private val parent: EditNameClickListener,
    private val bottomSheetView: View,
    private val userId: String?,
    private val address: String?,
    private val birthdayPlace: String?,
    private val birthdayDate: String?,
    private val bottomSheetDialog: BottomSheetDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Only empty text is refused, so a name of spaces passes. The birth place sheet, unlike
        // this one, also refuses blanks.
        if ((bottomSheetView.findViewById<View>(R.id.txtInputNama) as EditText).text.toString()
                .isNotEmpty()
        ) {
            // The access token is taken at save time from "userLogin", not from the values passed
            // in at construction.
            val preferences =
                parent.activity.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
            val accessToken = preferences.getString("accessToken", " ")
            val formatter =
                DateTimeFormatter
                    .ofPattern("yyyy-MM-dd HH:mm:ss")
                    .withZone(ZoneOffset.UTC)
            val timestamp = formatter.format(Instant.now())
            val sessionResponse = SessionResponse()
            sessionResponse.userId = userId
            sessionResponse.timestamp = timestamp
            val payloadResponse = PayloadResponse()
            payloadResponse.name =
                (bottomSheetView.findViewById<View>(R.id.txtInputNama) as EditText).text.toString()
            payloadResponse.address = address
            payloadResponse.birthdayPlace = birthdayPlace
            payloadResponse.birthdayDate = birthdayDate
            // With no presenter no request is sent, yet the label and sheet still update as if
            // saved.
            if (parent.activity.mPresenter != null) {
                parent.activity.mPresenter!!.doUpdateName(
                    payloadResponse,
                    accessToken.toString(),
                    sessionResponse
                )
            }
            // Writes to the name label owned by the parent listener, so the screen shows the new
            // name right away.
            parent.txtName.text =
                (bottomSheetView.findViewById<View>(R.id.txtInputNama) as EditText).text.toString()
            bottomSheetDialog.dismiss()
        } else {
            parent.activity.dialogError("Name is Empty")
        }
    }
}

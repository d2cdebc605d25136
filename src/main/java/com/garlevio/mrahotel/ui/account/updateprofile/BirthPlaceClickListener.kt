/*
 * Guards birth-place editing behind a set birth date, then opens a bottom sheet prefilled with the
 * cached place. Its save button sends name, address and birth date from the "myProfile"
 * preferences together with the typed place. The access token and UTC timestamp are read only when
 * the user saves. On success the label is updated and the sheet closes. On blank input an error is
 * shown and the sheet stays open.
 */
package com.garlevio.mrahotel.ui.account.updateprofile

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.PayloadResponse
import com.garlevio.mrahotel.model.SessionResponse
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * Opens a bottom sheet to edit the birth place, then sends the whole profile with the new place
 * through the presenter.
 */
internal class BirthPlaceClickListener : View.OnClickListener {
    private val activity: UpdateProfileActivity
    private val txtBirthDate: TextView
    private val colorPrimary: String?
    private val txtBirthPlace: TextView

    constructor(
        activity: UpdateProfileActivity,
        txtBirthDate: TextView,
        colorPrimary: String?,
        txtBirthPlace: TextView
    ) {
        this.activity = activity
        this.txtBirthDate = txtBirthDate
        this.colorPrimary = colorPrimary
        this.txtBirthPlace = txtBirthPlace
    }

    override fun onClick(v: View) {
        // The placeholder text "It's empty" marks an unset birth date. Only an exact match blocks
        // editing.
        if (txtBirthDate.text == "It's empty") {
            activity.dialogError("Sorry, please setting your birth date first")
        } else {
            // Read once per open of the sheet. The birth date sent later comes from here, not from
            // txtBirthDate.
            val pref = activity.getSharedPreferences("myProfile", Context.MODE_PRIVATE)
            val userId = pref.getString("userId", " ")
            val name = pref.getString("name", " ")
            val address = pref.getString("address", " ")
            var birthPlace: String? = pref.getString("birthdayPlace", " ")
            val birthDate = pref.getString("birthdayDate", " ")
            val bottomSheetDialog = BottomSheetDialog(
                activity, R.style.BottomSheetDialogTheme
            )
            val bottomSheetView =
                LayoutInflater.from(activity.applicationContext)
                    .inflate(
                        R.layout.layout_bottom_edit_birth_place,
                        activity.findViewById<LinearLayout>(R.id.bottomSheetEditBirthPlace)
                    )
            // Any theme color other than FF40C4FF is applied to the save button as ARGB hex, so
            // FF112233 becomes "#FF112233".
            if (!colorPrimary.equals("FF40C4FF")) {
                val button = bottomSheetView.findViewById<Button>(R.id.btnSaveBirthPlace)
                button.setBackgroundColor(Color.parseColor("#" + colorPrimary))
            }
            // A stored literal "null" string counts as no place and is replaced by a single space
            // before prefilling.
            if (birthPlace != "null") {
                birthPlace = birthPlace!!
            } else {
                birthPlace = " "
            }
            (bottomSheetView.findViewById<View>(R.id.txtInputBirthPlace) as EditText).setText(
                birthPlace
            )
            (bottomSheetView.findViewById<View>(R.id.btnSaveBirthPlace) as Button).setOnClickListener(object :
                View.OnClickListener {
                // Runs on each tap of save, reading the input field again every time.
                override fun onClick(view: View) {

                    // Only non-blank input is saved, so the single space prefilled for a missing place is refused.
                    if ((bottomSheetView.findViewById<View>(R.id.txtInputBirthPlace) as EditText).text.toString()
                            .isNotBlank()
                    ) {
                        // The token is read at save time, so a token refreshed while the sheet is
                        // open is the one sent.
                        val preferences =
                            activity.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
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
                        payloadResponse.name = name
                        payloadResponse.address = address
                        // Only the birth place comes from the input. The other payload fields are
                        // the values read when the sheet opened.
                        payloadResponse.birthdayPlace =
                            (bottomSheetView.findViewById<View>(R.id.txtInputBirthPlace) as EditText).text.toString()
                        payloadResponse.birthdayDate = birthDate
                        // Without a presenter nothing is sent, but the label still changes and the
                        // sheet still closes.
                        if (activity.mPresenter != null) {
                            activity.mPresenter!!.doUpdateName(
                                payloadResponse, accessToken.toString(),
                                sessionResponse
                            )
                        }
                        txtBirthPlace.text =
                            (bottomSheetView.findViewById<View>(R.id.txtInputBirthPlace) as EditText).text.toString()
                        // The sheet is dismissed only on the valid-input path, so the user can
                        // correct an empty entry.
                        bottomSheetDialog.dismiss()
                    } else {
                        activity.dialogError("Birth Place is Empty")
                    }
                }
            })
            // The view must be set as content before show, or the sheet opens empty.
            bottomSheetDialog.setContentView(bottomSheetView)
            bottomSheetDialog.show()
        }
    }
}

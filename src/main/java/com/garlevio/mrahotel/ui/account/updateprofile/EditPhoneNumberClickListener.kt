/*
 * Opens the phone-number bottom sheet behind the same birth-date guard as the other profile
 * sheets. It reads no stored profile, so the input starts empty. The save button gets a
 * SavePhoneNumberClickListener holding this listener, for access to the activity, and the dialog,
 * which that listener dismisses once a valid number is sent.
 */
package com.garlevio.mrahotel.ui.account.updateprofile

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.garlevio.mrahotel.R
import com.google.android.material.bottomsheet.BottomSheetDialog

class EditPhoneNumberClickListener(val activity: UpdateProfileActivity,
                                   private val txtBirthDate: TextView,
                                   private val colorPrimary: String?) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (txtBirthDate.text == "It's empty") {
            activity.dialogError("Sorry, please setting your birth date first")
        } else {
            val bottomSheetDialog = BottomSheetDialog(activity, R.style.BottomSheetDialogTheme)
            val bottomSheetView = LayoutInflater.from(activity.applicationContext)
                .inflate(R.layout.layout_bottom_edit_phone_number, activity.findViewById<LinearLayout>(R.id.bottomSheetEditPhoneNumber))
            // The same rule applies here: a colorPrimary other than this literal is parsed with a
            // "#" prefix for the button.
            if (colorPrimary != "FF40C4FF") {
                bottomSheetView.findViewById<Button>(R.id.btnSavePhoneNumber)
                    .setBackgroundColor(Color.parseColor("#$colorPrimary"))
            }
            // The field is cleared explicitly, so each opening starts blank.
            bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).setText("")
            bottomSheetView.findViewById<Button>(R.id.btnSavePhoneNumber).setOnClickListener(SavePhoneNumberClickListener(this,bottomSheetView,bottomSheetDialog))
            bottomSheetDialog.setContentView(bottomSheetView)
            bottomSheetDialog.show()
        }
    }
}

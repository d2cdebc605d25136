/*
 * Opens a bottom sheet for editing the address, but only when the birth-date view shows something
 * other than the "It's empty" placeholder; otherwise it shows an error dialog. The sheet is filled
 * from the "myProfile" preferences. Its save button gets a SaveAddressClickListener that holds
 * this listener plus the stored user id, name, birth place and birth date, so the save step can
 * send the unchanged fields together with the new address.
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
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * txtAddress is public so SaveAddressClickListener can write the saved address back into it.
 */
class EditAddressClickListener(val activity: UpdateProfileActivity,
                               private val txtBirthDate: TextView,
                               private val colorPrimary: String?,
                               val txtAddress: TextView) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (txtBirthDate.text == "It's empty") {
            activity.dialogError("Sorry, please setting your birth date first")
        } else {
            // A missing key yields a single space, not null.
            val sp = activity.getSharedPreferences("myProfile", Context.MODE_PRIVATE)
            val userId = sp.getString("userId"," ")
            val name = sp.getString("name"," ")
            val address = sp.getString("address"," ")
            val birthdayPlace = sp.getString("birthdayPlace"," ")
            val birthdayDate = sp.getString("birthdayDate"," ")

            /******* Bottom Sheet opening code  */
            val bottomSheetDialog = BottomSheetDialog(activity, R.style.BottomSheetDialogTheme)
            val bottomSheetView = LayoutInflater.from(activity.applicationContext)
                .inflate(R.layout.layout_bottom_edit_address, activity.findViewById<LinearLayout>(R.id.bottomSheetEditAddress))
            // Any colorPrimary other than this literal gets a "#" prefix and is parsed as the save
            // button color; Color.parseColor throws IllegalArgumentException on text it cannot
            // read as a color.
            if (colorPrimary != "FF40C4FF") {
                bottomSheetView.findViewById<Button>(R.id.btnSaveAddress)
                    .setBackgroundColor(Color.parseColor("#$colorPrimary"))
            }
            // A stored address equal to the text "null" is shown as a single space instead.
            var addressText: String? = " "
            if (address != "null") {
                addressText = address!!
            }
            bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).setText(addressText)
            bottomSheetView.findViewById<Button>(R.id.btnSaveAddress)
                .setOnClickListener(
                    SaveAddressClickListener(this,bottomSheetView,userId,name,birthdayPlace,birthdayDate,bottomSheetDialog)
                )
            bottomSheetDialog.setContentView(bottomSheetView)
            bottomSheetDialog.show()
        }
    }
}

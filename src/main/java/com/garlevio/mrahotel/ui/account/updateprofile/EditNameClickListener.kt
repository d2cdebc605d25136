/*
 * Mirrors the address flow for the name. After the birth-date guard it reads the profile from
 * "myProfile" and fills the name input. The save button gets an UpdateNameSheetClickListener
 * holding this listener, the stored user id, address, birth place and birth date, and the dialog.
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
 * Opens the edit-name sheet, only once a birth date is set.
 */
class EditNameClickListener(val activity: UpdateProfileActivity, private val txtBirthDate: TextView, private val colorPrimary: String?, val txtName: TextView) : View.OnClickListener {

    /**
     * The guard is an equality test against the placeholder literal, so any other text, even an
     * empty one, lets the sheet open.
     */
    override fun onClick(v: View?) {
        if (txtBirthDate.text == "It's empty") {
            activity.dialogError("Sorry, please setting your birth date first")
        } else {
            val sp = activity.getSharedPreferences("myProfile", Context.MODE_PRIVATE)
            val userId = sp.getString("userId"," ")
            val name = sp.getString("name"," ")
            val address = sp.getString("address"," ")
            val birthdayPlace = sp.getString("birthdayPlace"," ")
            val birthdayDate = sp.getString("birthdayDate"," ")

            /******* Bottom Sheet opening code  */
            val bottomSheetDialog = BottomSheetDialog(activity, R.style.BottomSheetDialogTheme)

            val bottomSheetView = LayoutInflater.from(activity.applicationContext)
                .inflate(R.layout.layout_bottom_edit_name, activity.findViewById<LinearLayout>(R.id.bottomSheetEditName))
            // Only a colorPrimary that differs from this literal recolors the save button.
            if (colorPrimary != "FF40C4FF") {
                bottomSheetView.findViewById<Button>(R.id.btnSaveName)
                    .setBackgroundColor(Color.parseColor("#$colorPrimary"))
            }
            // Unlike the address sheet, the name is put in as read, with no check for the text
            // "null".
            bottomSheetView.findViewById<EditText>(R.id.txtInputNama).setText(name)
            bottomSheetView.findViewById<Button>(R.id.btnSaveName).setOnClickListener(UpdateNameSheetClickListener(this,bottomSheetView,userId,address,birthdayPlace,birthdayDate, bottomSheetDialog))
            bottomSheetDialog.setContentView(bottomSheetView)
            bottomSheetDialog.show()
        }
    }
}

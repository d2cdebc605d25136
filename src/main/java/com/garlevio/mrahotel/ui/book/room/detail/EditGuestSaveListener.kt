/*
 * Validates the edit-guest sheet with the same order of checks as the add flow. When all checks
 * pass, it writes the values back into the page's guest views and closes the sheet. Only the first
 * failing check is shown through dialogError, and focus moves to that field with the sheet left
 * open for correction.
 */
package com.garlevio.mrahotel.ui.book.room.detail

import android.util.Patterns
import android.view.View
import android.widget.EditText

import com.garlevio.mrahotel.R
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class EditGuestSaveListener(
    private val outer: EditGuestClickListener,
    private val bottomSheetView: View,
    private val bottomSheetDialog: BottomSheetDialog
): View.OnClickListener {
    override fun onClick(v: View?) {

        // A field of only spaces passes this test, since the length of the raw text is compared
        // with zero.
        if (bottomSheetView.findViewById<EditText>(R.id.txtInputFullname).text.toString().length == 0){
            outer.activity.dialogError("Fullname is Empty")
                bottomSheetView.findViewById<EditText>(R.id.txtInputFullname).requestFocus()
        } else if (bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.toString().length == 0){
            outer.activity.dialogError("Phone Number is Empty")
            bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).requestFocus()
        } else if (bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).text.toString().length == 0){
            outer.activity.dialogError("Email is Empty")
            bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).requestFocus()
        } else if (bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).text.toString().length == 0){
            outer.activity.dialogError("Address is Empty")
            bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).requestFocus()
        } else if (bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.length < 10){
            outer.activity.dialogError("Phone Number is invalid")
            bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).requestFocus()
        } else if (bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.length > 15){
            outer.activity.dialogError("Phone Number is invalid")
            bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).requestFocus()
        } else if (!Patterns.EMAIL_ADDRESS.matcher(bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).text).matches()){
            outer.activity.dialogError("Email is invalid")
            bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).requestFocus()
        } else {
            outer.txtFullname.text = bottomSheetView.findViewById<EditText>(R.id.txtInputFullname).text
            outer.txtPhoneNumber.text = bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text
            outer.txtEmail.text = bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).text
            outer.txtAddress.text = bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).text

            // INVISIBLE hides the add button but keeps its space in the layout.
            outer.btnAddGuest.visibility = View.INVISIBLE
            outer.btnEditGuest.visibility = View.VISIBLE
            outer.activity.rlEdit.visibility = View.VISIBLE

            // The sheet is dismissed only on this branch, so a failed check never closes it.
            bottomSheetDialog.dismiss()
        }
    }
}

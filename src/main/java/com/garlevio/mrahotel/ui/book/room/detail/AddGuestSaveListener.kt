/*
 * Validates the form in the add-guest bottom sheet and, on success, copies it into the page's
 * guest views and closes the sheet. The checks run in a fixed order and only the first failure is
 * reported, through the activity's dialogError. Focus then moves to the field that failed and the
 * sheet stays open.
 */
package com.garlevio.mrahotel.ui.book.room.detail

import android.util.Patterns
import android.view.View
import android.widget.EditText

import com.garlevio.mrahotel.R
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * outer supplies the page views and the activity; bottomSheetView is the inflated sheet that holds
 * the input fields.
 */
internal class AddGuestSaveListener(
    private val outer: AddGuestClickListener,
    private val bottomSheetView: View,
    private val bottomSheetDialog: BottomSheetDialog
): View.OnClickListener {
    override fun onClick(v: View?) {

        // Emptiness is tested on the raw text, so a field holding only spaces counts as filled.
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
        } else if (bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.length > 14){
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

            // INVISIBLE hides the add button but keeps its space in the layout; rlEdit is a view
            // owned by the activity.
            outer.btnAddGuest.visibility = View.INVISIBLE
            outer.btnEditGuest.visibility = View.VISIBLE
            outer.activity.rlEdit.visibility = View.VISIBLE

            bottomSheetDialog.dismiss()
        }
    }
}

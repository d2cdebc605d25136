/*
 * Opens the same guest bottom sheet as the add flow, but titled for editing and pre-filled from
 * the page's current guest views. Each click builds a new dialog and an EditGuestSaveListener.
 * That listener validates the input and writes it back into those views.
 */
package com.garlevio.mrahotel.ui.book.room.detail

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.garlevio.mrahotel.R
import com.google.android.material.bottomsheet.BottomSheetDialog


/**
 * Holds the page's guest views, so the save listener writes into them.
 */
internal class EditGuestClickListener(
    internal val activity: RoomDetailActivity,
    internal val txtFullname: TextView,
    internal val txtPhoneNumber: TextView,
    internal val txtEmail: TextView,
    internal val txtAddress: TextView,
    internal val btnAddGuest: RelativeLayout,
    internal val btnEditGuest: RelativeLayout
): View.OnClickListener {
    override fun onClick(v: View?) {
        val dialog = BottomSheetDialog(activity, R.style.BottomSheetDialogTheme)
        val view = LayoutInflater.from(activity.applicationContext).inflate(
            R.layout.layout_bottom_add_guest,
            activity.findViewById<LinearLayout>(R.id.bottomSheetAddGuest)
        )

        // Both flows use the same layout, so only this title and the pre-filled fields tell the
        // two sheets apart.
        view.findViewById<TextView>(R.id.txtTitle).text = "EDIT GUEST INFORMATION"

        // The text is copied as plain strings, so edits in the sheet leave the page unchanged
        // until a save passes validation.
        view.findViewById<EditText>(R.id.txtInputFullname).setText(txtFullname.text.toString())
        view.findViewById<EditText>(R.id.txtInputPhoneNumber).setText(txtPhoneNumber.text.toString())
        view.findViewById<EditText>(R.id.txtInputEmail).setText(txtEmail.text.toString())
        view.findViewById<EditText>(R.id.txtInputAddress).setText(txtAddress.text.toString())

        view.findViewById<Button>(R.id.btnSavePhoneNumber)
            .setOnClickListener(EditGuestSaveListener(this, view, dialog))

        dialog.setContentView(view)
        dialog.show()
    }
}

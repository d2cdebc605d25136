/*
 * Opens a bottom sheet for entering a guest's details each time the add-guest control is clicked.
 * Every click builds a new dialog and a new AddGuestSaveListener. The page views passed in are
 * read and changed only by that save listener, and the sheet stays open until the input passes
 * validation.
 */
package com.garlevio.mrahotel.ui.book.room.detail

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.garlevio.mrahotel.R
import com.google.android.material.bottomsheet.BottomSheetDialog


/**
 * Shares the page's guest views with the save listener. After a successful save the add button is
 * hidden and the edit button shown.
 */
internal class AddGuestClickListener(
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
        // The sheet's fields are later found by id on this view, so layout_bottom_add_guest must
        // contain them and btnSavePhoneNumber.
        val view = LayoutInflater.from(activity.applicationContext).inflate(
            R.layout.layout_bottom_add_guest,
            activity.findViewById<LinearLayout>(R.id.bottomSheetAddGuest)
        )

        view.findViewById<Button>(R.id.btnSavePhoneNumber)
            .setOnClickListener(AddGuestSaveListener(this, view, dialog))

        dialog.setContentView(view)
        dialog.show()
    }
}

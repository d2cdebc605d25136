/*
 * Handles the call button in the call bottom sheet: asks the activity to place a call, closes the
 * sheet, then shows the activity's calling popup.
 */
package com.garlevio.mrahotel.ui.chat.socketIO

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class CallButtonClickListener(
    private val outer: CallSheetClickListener,
    private val bottomSheetDialog: BottomSheetDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        outer.activity.call("10000")
        bottomSheetDialog.dismiss()
        outer.activity.showOnCallingPopUp()
    }
}

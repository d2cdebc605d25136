/*
 * Dismisses the given call bottom sheet on click, so cancelling closes it without calling.
 */
package com.garlevio.mrahotel.ui.chat.socketIO

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class CancelButtonClickListener(private val bottomSheetDialog: BottomSheetDialog) :
    View.OnClickListener {
    override fun onClick(v: View) {
        bottomSheetDialog.dismiss()
    }
}

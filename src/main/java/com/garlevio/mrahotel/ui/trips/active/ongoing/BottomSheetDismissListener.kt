/*
 * Click listener that dismisses the BottomSheetDialog it was built with, whichever view is
 * clicked; the dialog cannot be null.
 */
package com.garlevio.mrahotel.ui.trips.active.ongoing

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class BottomSheetDismissListener(private val bottomSheetDialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        bottomSheetDialog.dismiss()
    }
}

/*
 * Click listener that dismisses its AlertDialog on any click, and does nothing if that dialog is
 * null.
 */
package com.garlevio.mrahotel.ui.trips.active.ongoing

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class AlertDismissListener(private val alertDialog: AlertDialog?) : View.OnClickListener {
    override fun onClick(view: View) {
        alertDialog?.dismiss()
    }
}

/*
 * Dialog button handler that dismisses the dialog whichever button is pressed.
 */
package com.garlevio.mrahotel.ui.account.updateprofile

import android.content.DialogInterface

internal object DialogErrorListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, id: Int) {
        dialog.dismiss()
    }
}

/*
 * Closes the dialog whose button was pressed, ignoring which button it was.
 */
package com.garlevio.mrahotel.ui.book.room.detail

import android.content.DialogInterface

internal object DialogErrorDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}

/*
 * Dismisses the dialog it is attached to when any of its buttons is pressed.
 */
package com.garlevio.mrahotel.ui.book.room.detail

import android.content.DialogInterface

internal object DialogSuksesDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}

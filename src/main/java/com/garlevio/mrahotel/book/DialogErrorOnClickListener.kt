/*
 * Stateless single-instance click handler that simply closes the dialog whose button was pressed.
 */
package com.garlevio.mrahotel.book

import android.content.DialogInterface

internal object DialogErrorOnClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}

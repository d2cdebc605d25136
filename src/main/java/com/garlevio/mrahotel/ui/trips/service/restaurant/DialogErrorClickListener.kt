/*
 * Button handler that dismisses the clicked dialog, whichever button was pressed.
 */
package com.garlevio.mrahotel.ui.trips.service.restaurant

import android.content.DialogInterface

internal object DialogErrorClickListener: DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}

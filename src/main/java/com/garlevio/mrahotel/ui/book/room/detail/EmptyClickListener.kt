/*
 * Click listener whose onClick does nothing, shared as a single object.
 */
package com.garlevio.mrahotel.ui.book.room.detail

import android.view.View

internal object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {   }
}

package com.garlevio.mrahotel.ui.trips.service.bath

import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.ui.trips.service.housekeeping.HouseKeepingActivity

/** Picks quantities of the bath items; the draft is kept in "bath", then reviewed and sent to the chat. */
class BathActivity : HouseKeepingActivity() {
    override val store = "bath"
    override val kategori = "Bath"
    override val items = R.array.bath_items
}

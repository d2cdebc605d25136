package com.garlevio.mrahotel.ui.trips.service.towel

import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.ui.trips.service.housekeeping.HouseKeepingActivity

/** Picks quantities of the towel items; the draft is kept in "towel", then reviewed and sent to the chat. */
class TowelActivity : HouseKeepingActivity() {
    override val store = "towel"
    override val kategori = "Towel"
    override val items = R.array.towel_items
}

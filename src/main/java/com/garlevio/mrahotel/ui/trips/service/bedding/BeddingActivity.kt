package com.garlevio.mrahotel.ui.trips.service.bedding

import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.ui.trips.service.housekeeping.HouseKeepingActivity

/** Picks quantities of the bedding items; the draft is kept in "bedding", then reviewed and sent to the chat. */
class BeddingActivity : HouseKeepingActivity() {
    override val store = "bedding"
    override val kategori = "Bedding"
    override val items = R.array.bedding_items
}

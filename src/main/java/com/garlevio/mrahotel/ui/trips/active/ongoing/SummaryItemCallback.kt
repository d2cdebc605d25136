/*
 * Gives the summary-of-charges list adapter a click callback that accepts any
 * SummaryOfChargesResponse item, null included, and ignores it.
 */
package com.garlevio.mrahotel.ui.trips.active.ongoing

import com.garlevio.mrahotel.model.room.SummaryOfChargesResponse
import com.garlevio.mrahotel.ui.adapter.ListSummaryChargeAdapter

class SummaryItemCallback internal constructor() : ListSummaryChargeAdapter.OnItemClickCallback {
    // Item clicks need no handling here.
    override fun onItemClicked(data: SummaryOfChargesResponse?) {
    }
}

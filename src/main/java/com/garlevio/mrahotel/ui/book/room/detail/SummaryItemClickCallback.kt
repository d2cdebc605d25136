/*
 * Item-click callback for ListSummaryChargeAdapter; clicking a summary-of-charges item runs no
 * code and changes nothing.
 */
package com.garlevio.mrahotel.ui.book.room.detail

import com.garlevio.mrahotel.model.room.SummaryOfChargesResponse
import com.garlevio.mrahotel.ui.adapter.ListSummaryChargeAdapter

class SummaryItemClickCallback internal constructor(): ListSummaryChargeAdapter.OnItemClickCallback {
    override fun onItemClicked(data: SummaryOfChargesResponse) {

    }
}

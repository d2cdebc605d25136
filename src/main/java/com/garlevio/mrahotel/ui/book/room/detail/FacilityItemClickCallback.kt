/*
 * Item-click callback for ListFacilityAdapter that takes no action when a facility item is
 * clicked.
 */
package com.garlevio.mrahotel.ui.book.room.detail

import com.garlevio.mrahotel.model.room.FacilityResponse
import com.garlevio.mrahotel.ui.adapter.ListFacilityAdapter

class FacilityItemClickCallback internal constructor(): ListFacilityAdapter.OnItemClickCallback {
    override fun onItemClicked(data: FacilityResponse) {

    }
}

package com.garlevio.mrahotel.ui.adapter

import com.garlevio.mrahotel.model.service.OnGoingOthersResponse

/** Rows of the hotel's facilities, shown and tapped as in ListOngoingOthersAdapter. */
class ListFacilitiesOthersAdapter(listFacilities: ArrayList<OnGoingOthersResponse>) :
    ListOngoingOthersAdapter(listFacilities) {

    interface OnItemClickCallback : ListOngoingOthersAdapter.OnItemClickCallback
}

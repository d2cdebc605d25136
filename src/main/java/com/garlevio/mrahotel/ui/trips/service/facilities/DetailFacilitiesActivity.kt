package com.garlevio.mrahotel.ui.trips.service.facilities

import com.garlevio.mrahotel.ui.trips.service.events.DetailEventsActivity
import com.garlevio.mrahotel.ui.trips.service.request

/** One facility of the hotel: the one whose id the list stored under "facilitiesOthers". */
class DetailFacilitiesActivity : DetailEventsActivity() {
    override val store = "facilitiesOthers"

    override suspend fun loadList(apiKey: String) = request { loadListFacilities(apiKey) }?.payload
}

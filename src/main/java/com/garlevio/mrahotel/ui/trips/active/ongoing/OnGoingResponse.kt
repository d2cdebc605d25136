package com.garlevio.mrahotel.ui.trips.active.ongoing

import com.garlevio.mrahotel.model.PayloadResponse
import com.garlevio.mrahotel.model.StatusResponse

/** Reply of the trip detail and check-in calls: the booking in payload. */
class OnGoingResponse {
    var status: StatusResponse? = null
    var payload: PayloadResponse? = null
}

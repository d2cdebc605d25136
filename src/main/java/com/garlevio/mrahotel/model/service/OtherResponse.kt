package com.garlevio.mrahotel.model.service

import com.garlevio.mrahotel.model.StatusResponse

/** Reply of the event list: ongoing and recent events. */
class OtherResponse {
    var status: StatusResponse? = null
    var payload: Payload? = null

    class Payload {
        var onGoing: List<OnGoingOthersResponse>? = null
        var recently: List<OnGoingOthersResponse>? = null
    }
}

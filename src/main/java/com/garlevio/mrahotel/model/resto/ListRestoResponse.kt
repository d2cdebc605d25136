package com.garlevio.mrahotel.model.resto

import com.garlevio.mrahotel.model.StatusResponse

/** Reply of the restaurant list of a hotel. */
class ListRestoResponse {
    var status: StatusResponse? = null
    var payload: List<PayloadRestoResponse> = emptyList()
}

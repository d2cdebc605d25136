package com.garlevio.mrahotel.model.room

import com.garlevio.mrahotel.model.PayloadResponse
import com.garlevio.mrahotel.model.StatusResponse

/** Reply of the hotel list and exclusive-offer calls. */
class ListHotelResponse {
    var status: StatusResponse? = null
    var payload: List<PayloadResponse>? = null
}

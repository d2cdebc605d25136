package com.garlevio.mrahotel.model.room

import com.garlevio.mrahotel.model.StatusResponse

/** Reply of the booking-extras and promotion calls. */
class AccomodationResponse {
    var status: StatusResponse? = null
    var payload: List<PayloadVoucherResponse>? = null
}

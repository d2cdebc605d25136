package com.garlevio.mrahotel.model.room

import com.garlevio.mrahotel.model.StatusResponse

/** Reply of the voucher list of a room. */
class VoucherListResponse {
    var status: StatusResponse? = null
    var payload: List<DiscListResponse>? = null
}

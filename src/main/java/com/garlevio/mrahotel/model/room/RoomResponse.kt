package com.garlevio.mrahotel.model.room

import com.garlevio.mrahotel.model.PayloadResponse
import com.garlevio.mrahotel.model.StatusResponse

/** Reply of the room calls: a list in data (room search), or one payload (room detail, booking). */
class RoomResponse {
    var status: StatusResponse? = null
    var payload: PayloadResponse? = null
    var data: List<PayloadResponse> = emptyList()
}

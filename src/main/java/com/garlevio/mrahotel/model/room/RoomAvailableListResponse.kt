package com.garlevio.mrahotel.model.room

import com.garlevio.mrahotel.model.StatusResponse

/** Reply of the room search: the rooms free for the searched dates, guests and rooms. */
class RoomAvailableListResponse {
    var status: StatusResponse? = null
    var payload: List<RoomAvailableResponse>? = null
}

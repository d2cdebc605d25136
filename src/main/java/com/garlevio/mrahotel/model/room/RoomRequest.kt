/*
 * Request envelope pairing a session with a payload, serialised whole by Gson.
 */
package com.garlevio.mrahotel.model.room

import com.garlevio.mrahotel.model.PayloadResponse
import com.garlevio.mrahotel.model.SessionResponse

class RoomRequest {
    var session: SessionResponse? = null
    var payload: PayloadResponse? = null
}

package com.garlevio.mrahotel.model.login

import com.garlevio.mrahotel.model.PayloadResponse
import com.garlevio.mrahotel.model.StatusResponse

/** Reply of the mobile config call. */
class PasswordResponse {
    var status: StatusResponse? = null
    var payload: PayloadResponse? = null
}

/*
 * A reply with only a status, returned by the OTP, password, registration and profile calls.
 */
package com.garlevio.mrahotel.model.login

import com.garlevio.mrahotel.model.StatusResponse

class LoginResponse {
    var status: StatusResponse? = null
}

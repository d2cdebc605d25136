/*
 * Reply of the sign-in, OTP-check and registration calls, with the status, userId, token and
 * expiry.
 */
package com.garlevio.mrahotel.model.login

import com.garlevio.mrahotel.model.StatusResponse

class UserLoginResponse {
    var status: StatusResponse? = null
    var userId: String? = null
    /**
     * This token is sent to the profile call as "Bearer " plus the token.
     */
    var accessToken: String? = null
    /** "yyyy-MM-dd HH:mm:ss" */
    var expired: String? = null
}

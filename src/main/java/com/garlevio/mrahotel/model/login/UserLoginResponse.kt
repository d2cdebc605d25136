package com.garlevio.mrahotel.model.login

class UserLoginResponse {
    var userId: String? = null
    var accessToken: String? = null
    /** "yyyy-MM-dd HH:mm:ss" */
    var expired: String? = null
}

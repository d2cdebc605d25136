package com.garlevio.mrahotel.model

/** The status part of every reply; statusCode "000" means success. */
class StatusResponse {
    var statusCode: String? = null
    var statusDesc: String? = null
}

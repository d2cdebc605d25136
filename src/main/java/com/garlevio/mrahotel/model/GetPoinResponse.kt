package com.garlevio.mrahotel.model

/** Reply of the member-point, unread-total and check-user calls. */
class GetPoinResponse {
    var name: String? = null
    var point: Int? = null
    var result: String? = null
    var statusPassword: Int? = null
}

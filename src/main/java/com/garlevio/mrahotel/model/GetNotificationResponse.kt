package com.garlevio.mrahotel.model

class GetNotificationResponse {
    /** "default" while unread. */
    var status: String? = null
}

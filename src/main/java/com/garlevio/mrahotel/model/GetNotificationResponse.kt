/*
 * One entry of the notification list, with its read state, title and message.
 */
package com.garlevio.mrahotel.model

class GetNotificationResponse {
    /** "default" while unread. */
    var status: String? = null
    var title: String? = null
    var message: String? = null
}

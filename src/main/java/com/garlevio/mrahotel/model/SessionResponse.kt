/*
 * The session part of a profile request body, with the user's id and a timestamp.
 */
package com.garlevio.mrahotel.model

class SessionResponse {
    var userId: String? = null
    var timestamp: String? = null
}

/*
 * Parses a JSON message and reads its act, data and download fields. A field that is missing reads
 * as empty text.
 */
package com.garlevio.mrahotel.ui.book.room.payment

import org.json.JSONObject

class Message(json: String) : JSONObject(json) {
    val act: String
    val data: String
    val download: String

    init {
        act = optString("act")
        data = optString("data")
        download = optString("download")
    }

}

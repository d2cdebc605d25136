package com.garlevio.mrahotel.ui.trips.active.paynow

import org.json.JSONException
import org.json.JSONObject

/**
 * this class is to receive message from webview
 */
class Message @Throws(JSONException::class) constructor(json: String) : JSONObject(json) {
    val act = optString("act")
    val data = optString("data")
    val download = optString("download")
}

/*
 * Parses a JSON string, throwing on malformed input, and exposes its act and data fields.
 */
package com.garlevio.mrahotel.ui.trips.service.restaurant

import org.json.JSONObject

class Message(json: String) : JSONObject(json) {
    val act = optString("act")
    val data = optString("data")
}

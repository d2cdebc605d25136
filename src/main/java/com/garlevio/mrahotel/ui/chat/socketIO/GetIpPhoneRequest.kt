package com.garlevio.mrahotel.ui.chat.socketIO

import okhttp3.RequestBody
import retrofit2.Response

// Runs the hotel's IP phone request; the reply fills the call sheet
suspend fun getIpPhoneRequest(
    activity: ChatSocketIOActivity,
    result: Response<*>?,
    accessToken: String,
    requestBody: RequestBody
) {
    activity.fetchIpPhone(accessToken, requestBody)
}

package com.garlevio.mrahotel.ui.chat.socketIO

import com.garlevio.mrahotel.model.ipphone.IpphoneResponse
import okhttp3.RequestBody
import retrofit2.Response

// Runs the hotel's IP phone request; the reply fills the call sheet
suspend fun getIpPhoneRequest(
    activity: ChatSocketIOActivity,
    result: Response<IpphoneResponse>?,
    accessToken: String,
    requestBody: RequestBody
) {
    activity.fetchIpPhone(accessToken, requestBody)
}

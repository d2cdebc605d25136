/*
 * Calls the ip phone endpoint, then switches to Dispatchers.Main to either pass the payload to
 * onGetIpPhoneData or show an error dialog, depending on whether the body's status code is "000".
 */
package com.garlevio.mrahotel.ui.chat.socketIO

import android.content.ContentValues
import android.util.Log
import com.garlevio.mrahotel.model.ipphone.IpphoneResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

suspend fun ChatSocketIOActivity.fetchIpPhone(accessToken: String, requestBody: RequestBody) {
    var response: Response<IpphoneResponse>? = null
    // The request is abandoned after 100 seconds, leaving response null
    withTimeoutOrNull(100000L) {
        try {
            response = api.getIpPhone(accessToken, requestBody)
        } catch (e: Exception) {
            Log.d(ContentValues.TAG, "catch getIpPhone: " + e.message)
        }
    }

    // A missing response or body makes the chain null, and toString() then yields "null", so
    // timeouts and caught exceptions both take the error branch.
    val statusCode = response?.body()?.status?.statusCode.toString()
    Log.e("TAG", "Status Code : $statusCode")
    if (statusCode == "000") {
        withContext(Dispatchers.Main) {
            response?.body()?.payload?.let { onGetIpPhoneData(it) }
        }
    } else {
        withContext(Dispatchers.Main) {
            dialogError("Failed to get ip phone. Please try again")
        }
    }
}

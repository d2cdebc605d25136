/*
 * Reloads the hotel list and picks which hotel the chat uses, as an extension of
 * ChatSocketIOActivity that reads and sets its fields. It resets the list on the main thread,
 * requests the hotels within a time limit, then goes back to the main thread to check the status.
 * On status "000" it takes the hotel from the "chatOrder" preferences when a stored access token
 * exists, otherwise from the first payload entry, then shows the list and calls startChat. Any
 * other status goes to handleListHotelFailure.
 */
package com.garlevio.mrahotel.ui.chat.socketIO

import android.content.ContentValues
import android.content.Context
import android.util.Log
import com.garlevio.mrahotel.model.room.ListHotelResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

suspend fun ChatSocketIOActivity.getListHotelCoroutine(
    result: Response<ListHotelResponse>?,
    requestBody: RequestBody
) {
    var response = result
    withContext(Dispatchers.Main) {
        initListHotel()
    }

    // The call gets 100,000 ms (100 s). On timeout or an exception, response keeps its
    // previous value, so the status check below sees whatever was there.
    withTimeoutOrNull(100000L) {
        try {
            response = api.getListHotel(requestBody)
        } catch (e: Exception) {
            Log.d(ContentValues.TAG, "catch getListHotel: ${e.message}")
        }
    }

    withContext(Dispatchers.Main) {
        // A null response, body or status gives the string "null" here, never "000", so a failed
        // or timed-out request with no earlier result goes to the failure branch.
        val statusCode = response?.body()?.status?.statusCode.toString()

        Log.e("TAG", "Status Code : $statusCode")

        if (statusCode == "000") {
            withContext(Dispatchers.Main) {
                val chatOrderPreferences = getSharedPreferences("chatOrder", Context.MODE_PRIVATE)
                // A missing key returns the "-" default, so a device with no saved access token
                // falls through to the payload's first hotel.
                val token = chatOrderPreferences.getString("accessToken", "-").toString()
                val hotelName = chatOrderPreferences.getString("hotelName", "-").toString()

                if (token != "-") {
                    accessToken = token
                    apiKeyHotel =
                        chatOrderPreferences.getString("apiKeyHotel", "-")
                            .toString()
                    IdHotel =
                        chatOrderPreferences.getString("hotelId", "-")
                            .toString()
                    txtHotelName.text = hotelName
                } else {
                    // An empty list leaves the hotel unset; onGetDataListHotel shows that none is
                    // available.
                    response?.body()?.payload?.firstOrNull()?.let { hotel ->
                        apiKeyHotel = hotel.apiKey.toString()
                        IdHotel = hotel.hotelId.toString()
                        accessToken = hotel.accessToken.toString()
                        txtHotelName.text = hotel.hotelName.toString()
                    }
                }

                Log.e("TAG", "IdHotel : $IdHotel")
                Log.e("TAG", "DATA TOKEN : [hidden]")
                Log.e("TAG", "HOTEL NAME : ${chatOrderPreferences.getString("hotelName", "-")}")

                response?.body()?.payload?.let {
                    onGetDataListHotel(it)
                }
                // Called for every "000" response, after the hotel fields are set, even when the
                // payload is null and onGetDataListHotel was skipped.
                startChat()
            }
        } else {
            withContext(Dispatchers.Main) {
                handleListHotelFailure()
            }
        }
    }
}

package com.garlevio.mrahotel.ui.chat.socketIO

import com.garlevio.mrahotel.model.room.ListHotelResponse
import okhttp3.RequestBody
import retrofit2.Response

// Runs the chat hotel list request; result is the response it starts from
suspend fun getListHotelRequest(activity: ChatSocketIOActivity, result: Response<ListHotelResponse>?, requestBody: RequestBody) {
    activity.getListHotelCoroutine(result, requestBody)
}

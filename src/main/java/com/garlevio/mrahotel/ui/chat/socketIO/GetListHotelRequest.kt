package com.garlevio.mrahotel.ui.chat.socketIO

import kotlin.jvm.internal.Ref
import okhttp3.RequestBody
import retrofit2.Response

// Runs the chat hotel list request; result is the response it starts from
suspend fun getListHotelRequest(activity: ChatSocketIOActivity, result: Response<*>?, requestBody: RequestBody) {
    val response = Ref.ObjectRef<Response<*>?>()
    response.element = result
    activity.getListHotelCoroutine(response, requestBody)
}

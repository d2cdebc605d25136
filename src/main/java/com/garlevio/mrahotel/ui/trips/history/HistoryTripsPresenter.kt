/*
 * Loads past bookings for one hotel on an IO coroutine and hands the outcome to the view on the
 * main thread. loadHistoryTrips builds the JSON body, shows progress and then posts the call. The
 * reply block hides progress and calls exactly one of three view callbacks. The view reference is
 * the only shared state: onDestroy nulls it, and a reply that arrives afterwards is dropped.
 */
package com.garlevio.mrahotel.ui.trips.history

import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.model.room.ListHotelResponse
import com.garlevio.mrahotel.model.room.RoomRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

class HistoryTripsPresenter(private var view: HistoryTripsContract.View?) : HistoryTripsContract.Presenter {

    override fun loadHistoryTrips(room: RoomRequest, accessToken: String, hotelId: String) {
        // The body is {"session":{"userId","timestamp"},"payload":{"hotelId"}}.
        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)
        val payload = JSONObject()
        payload.put("hotelId", hotelId)
        val data = JSONObject()
        data.put("session", session)
        data.put("payload", payload)
        val requestBody = data.toString().toRequestBody("application/json".toMediaTypeOrNull())

        // Progress is hidden only in the reply block. If the view was nulled in the meantime,
        // neither hideProgress nor any callback runs.
        view?.showProgress()
        GlobalScope.launch(Dispatchers.IO) {
            var response: Response<ListHotelResponse>? = null
            var error: String? = null
            // 100000 ms is 100 s. On a timeout or a caught exception, response stays null.
            withTimeoutOrNull(100000) {
                try {
                    response = ApiFactory.apiService.getHistoryTrips(accessToken, requestBody)
                } catch (e: Exception) {
                    error = e.message
                }
            }
            withContext(Dispatchers.Main) {
                val view = view ?: return@withContext
                view.hideProgress()
                val body = response?.body()
                val history = body?.payload
                // A null body also counts as a failure. The message falls back in order: the
                // server's statusDesc, then the exception message, then the fixed text. For
                // example, a thrown exception with no body shows the exception's message.
                if (body?.status?.statusCode != "000") {
                    view.dialogError(body?.status?.statusDesc ?: error ?: "Failed to load the booking history")
                } else if (history.isNullOrEmpty()) {
                    view.dataEmpty()
                } else {
                    view.onGetDataHistoryTrips(history)
                }
            }
        }
    }

    override fun onDestroy() {
        view = null
    }
}

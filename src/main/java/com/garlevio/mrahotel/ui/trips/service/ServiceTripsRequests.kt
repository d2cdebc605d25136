package com.garlevio.mrahotel.ui.trips.service

import android.view.View
import android.widget.TextView
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.PayloadResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import retrofit2.Response

/*
 * The requests of the two service hubs. ServiceTripsFragment and ServiceTripsActivity call them under
 * different names; each pair shares one implementation, and the reply is handed to the hub on the
 * main thread. The response argument the hubs pass is always null and is not used.
 */

suspend fun getRoomNumberRequest(fragment: ServiceTripsFragment, response: Response<*>?, accessToken: String, requestBody: RequestBody) =
    roomNumbers(accessToken, requestBody) { fragment.onGetRoomNumber(it) }

suspend fun roomNumberRequest(activity: ServiceTripsActivity, response: Response<*>?, accessToken: String, body: RequestBody) =
    roomNumbers(accessToken, body) { activity.onGetRoomNumber(it) }

suspend fun checkPMSRequest(fragment: ServiceTripsFragment, response: Response<*>?) = checkPms { fragment.view }

suspend fun checkPmsRequest(activity: ServiceTripsActivity, response: Response<*>?) =
    checkPms { activity.findViewById(android.R.id.content) }

suspend fun getCallWithUSRequest(fragment: ServiceTripsFragment, response: Response<*>?, accessToken: String, requestBody: RequestBody) =
    callWithUs(accessToken, requestBody) { fragment.numberCall = it }

suspend fun callWithUsRequest(activity: ServiceTripsActivity, response: Response<*>?, accessToken: String, body: RequestBody) =
    callWithUs(accessToken, body) { activity.numberCall = it }

suspend fun getMyRequestRequest(fragment: ServiceTripsFragment, response: Response<*>?, accessToken: String, requestBody: RequestBody) =
    myRequestTotal(accessToken, requestBody) { fragment.view }

suspend fun myRequestRequest(activity: ServiceTripsActivity, response: Response<*>?, accessToken: String, body: RequestBody) =
    myRequestTotal(accessToken, body) { activity.findViewById(android.R.id.content) }

/** Sets haveRoom, which opens the Wi-Fi tile, when the user has a stay going on now. */
suspend fun checkOnGoingRequest(fragment: ServiceTripsFragment, response: Response<*>?, accessToken: String, requestBody: RequestBody) {
    val reply = request { checkOnGoing(accessToken, requestBody) }
    withContext(Dispatchers.Main) { fragment.haveRoom = reply?.status?.statusCode == "000" && !reply.payload.isNullOrEmpty() }
}

/** The rooms of the signed-in user's stays; a failed call hands on an empty list. */
private suspend fun roomNumbers(accessToken: String, body: RequestBody, onGet: (List<PayloadResponse>) -> Unit) {
    val reply = request { getRoomNumber(accessToken, body) }
    val rooms = if (reply?.status?.statusCode == "000") reply.payload.orEmpty() else emptyList()
    withContext(Dispatchers.Main) { onGet(rooms) }
}

/** With the hotel's PMS not answering "000", the room services, which go through it, are hidden. */
private suspend fun checkPms(root: () -> View?) {
    val reply = request { checkPms() } ?: return
    if (reply.status?.statusCode == "000") return
    withContext(Dispatchers.Main) {
        for (id in intArrayOf(R.id.titleRoomServices, R.id.llRowServices, R.id.llRow2Services)) {
            root()?.findViewById<View>(id)?.visibility = View.GONE
        }
    }
}

/** The number of the user's requests for the room, shown in txtTotalRequest. */
private suspend fun myRequestTotal(accessToken: String, body: RequestBody, root: () -> View?) {
    val reply = request { getMyRequest(accessToken, body) }
    if (reply?.status?.statusCode == "000") withContext(Dispatchers.Main) {
        root()?.findViewById<TextView>(R.id.txtTotalRequest)?.text = reply.payload.orEmpty().size.toString()
    }
}

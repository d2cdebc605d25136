/*
 * Sends an order through api.createOrder with a 100-second limit and keeps the result in a shared
 * Ref. Then, on the main thread, it checks the body's status code: "000" opens the payment
 * webview, and anything else shows an error dialog.
 */
package com.garlevio.mrahotel.ui.trips.service.restaurant

import android.content.ContentValues
import android.util.Log
import com.garlevio.mrahotel.model.detailresto.DetailRestoResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.jvm.internal.Ref
import okhttp3.RequestBody
import retrofit2.Response

private suspend fun DetailOrderRestaurantActivity.runCreateOrder(
    response: Ref.ObjectRef<Response<*>?>,
    accessToken: String,
    requestBody: RequestBody
) {
    withContext(Dispatchers.Main) {
    }
    // If the call times out or throws, response.element keeps whatever it held before, which may
    // be null, and the handler still runs.
    withTimeoutOrNull(100000L) {
        try {
            response.element = api.createOrder(accessToken, requestBody)
        } catch (e: Exception) {
            Log.d(ContentValues.TAG, "catch create order: ${e.message}")
        }
    }
    withContext(Dispatchers.Main) {
        handleCreateOrderResponse(response)
    }
}

private suspend fun DetailOrderRestaurantActivity.handleCreateOrderResponse(
    response: Ref.ObjectRef<Response<*>?>
) {
    // A missing body or status makes the chain null, and toString() turns that into "null". That
    // never equals "000", so it leads to the error dialog.
    val statusCode = (response.element?.body() as DetailRestoResponse?)?.status?.statusCode.toString()
    Log.e("TAG", "Status Code : $statusCode")
    if (statusCode == "000") {
        withContext(Dispatchers.Main) {
            val webview =
                (response.element?.body() as DetailRestoResponse?)?.payload?.webview
            webview?.let { goToPayNow(it) }
        }
    } else {
        withContext(Dispatchers.Main) {
            dialogError("Failed to create order. Please try again")
        }
    }
}

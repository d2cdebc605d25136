/*
 * Sends a multi-item order request off the main thread and reports back to the
 * DetailOrderRestaurantActivity. It shows loading on Main, runs the api call under a 100-second
 * limit, then calls the result handler on Main with this task. The reply travels through the
 * shared response holder, not a return value.
 */
package com.garlevio.mrahotel.ui.trips.service.restaurant

import android.content.ContentValues.TAG
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.jvm.internal.Ref
import okhttp3.RequestBody
import retrofit2.Response

internal class CreateOrderMultipleTask(
    private val activity: DetailOrderRestaurantActivity,
    val response: Ref.ObjectRef<Response<*>>,
    private val accessToken: String,
    private val requestBody: RequestBody
) {
    suspend fun run() {
        withContext(Dispatchers.Main) {
            activity.showOrderMultipleLoading()
        }
        // On failure or timeout, response.element is not assigned here, yet
        // showOrderMultipleResult still runs.
        withTimeoutOrNull(100000) {
            try {
                response.element = activity.api.createOrderMultiple(accessToken, requestBody)
            }catch (error: Exception){
                Log.d(TAG, "catch create order multiple resto: ${error.message}")
            }
        }
        withContext(Dispatchers.Main) {
            activity.showOrderMultipleResult(this@CreateOrderMultipleTask)
        }
    }
}

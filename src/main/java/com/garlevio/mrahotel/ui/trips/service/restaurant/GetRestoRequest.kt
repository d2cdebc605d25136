package com.garlevio.mrahotel.ui.trips.service.restaurant

import android.content.ContentValues
import android.util.Log
import com.garlevio.mrahotel.model.resto.RestoResponse
import kotlin.jvm.internal.Ref
import okhttp3.RequestBody

// Request resto
internal suspend fun RestaurantActivity.requestResto(
    response: Ref.ObjectRef<retrofit2.Response<RestoResponse?>?>,
    accessToken: String,
    requestBody: RequestBody
) {
// Event try…catch
    try {
// Jika response-nya berhasil
        response.element = api.getResto(accessToken, requestBody)
    } catch (e: Exception) {
// Jika response-nya gagal, maka tampilkan catch…
        Log.d(ContentValues.TAG, "catch getMyRequest: ${e.message}")
    }
}

package com.garlevio.mrahotel.ui.trips.service.restaurant

import com.garlevio.mrahotel.model.resto.RestoResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody

// Fungsi getResto()
internal suspend fun RestaurantActivity.getRestoCoroutine(
    response: Ref.ObjectRef<retrofit2.Response<RestoResponse?>?>,
    accessToken: String,
    requestBody: RequestBody
) {
// Memulai coroutine pada context thread utama menggunakan Dispatchers.Main
    withContext(Dispatchers.Main) {
// Memulai fungsi showRestoLoading() untuk menampilkan loading menu restoran
        showRestoLoading()
    }
// Memulai fungsi requestResto()
    withTimeoutOrNull(100000L) {
        // If the call takes over 100 seconds it is cancelled and response.element keeps its
        // previous value; handleRestoResult still runs afterwards.
        requestResto(response, accessToken, requestBody)
    }
// Memulai coroutine pada context thread utama menggunakan Dispatchers.Main
    withContext(Dispatchers.Main) {
// Memulai fungsi handleRestoResult()
        handleRestoResult(response)
    }
}

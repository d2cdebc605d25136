/*
 * Fetches room detail through the API while the presenter shows its loading indicator, and stores
 * the result in the caller's shared reference so the caller can read it after this suspend
 * function returns.
 */
package com.garlevio.mrahotel.ui.book.room.detail

import android.content.ContentValues
import android.util.Log
import com.garlevio.mrahotel.data.api.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.jvm.internal.Ref
import okhttp3.RequestBody
import retrofit2.Response

suspend fun loadDataRoomDetail(presenter: RoomDetailPresenter, api: ApiService, response: Ref.ObjectRef<Response<*>?>, apikey: String, access_token: String, requestBody: RequestBody) {
    withContext(Dispatchers.Main) { presenter.showLoadingOnMain() }

    // If the call runs past 100000 ms, the block is cancelled and response.element keeps its
    // earlier value. Errors are only logged, so the indicator is hidden in every case.
    withTimeoutOrNull(100000L) {
        try {
            response.element = api.loadRoomDetail(apikey, access_token, requestBody)
        } catch (t: Exception) {
            Log.d(ContentValues.TAG, "catch loadRoomAvailable: " + t.message)
        }
    }

    withContext(Dispatchers.Main) { presenter.hideLoadingOnMain() }
}

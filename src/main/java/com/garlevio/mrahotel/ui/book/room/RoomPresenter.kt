package com.garlevio.mrahotel.ui.book.room

import android.content.ContentValues
import android.util.Log
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.model.room.RoomAvailableListResponse
import com.garlevio.mrahotel.model.room.RoomRequest
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

/**
 * Searches the rooms free for the request's dates, guests and rooms in the hotel of apiKey.
 * Status "000" delivers the list (possibly empty); another status empties the list and shows the
 * server's message; no answer within 100 s or a failed call shows a Snackbar.
 */
class RoomPresenter(private var mView: RoomContract.View?) : RoomContract.Presenter {
    private val api = ApiFactory.apiService

    override fun loadRoomAvailable(room: RoomRequest, accessToken: String, apiKey: String) {
        val body = Gson().toJson(room).toRequestBody("application/json".toMediaTypeOrNull())
        GlobalScope.launch(Dispatchers.IO) {
            var response: Response<RoomAvailableListResponse>? = null
            withTimeoutOrNull(100000) {
                try {
                    response = api.loadRoomAvailable(apiKey, accessToken, body)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch loadRoomAvailable: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                val data = response?.body()
                if (data == null) {
                    mView?.loadingOff()
                    mView?.onError("Failed to get room available. Please try again")
                } else if (data.status?.statusCode == "000") {
                    mView?.onGetDataRoomAvailable(data.payload.orEmpty())
                } else {
                    mView?.setEmptyDataRoomAvailable()
                    mView?.dialogError(data.status?.statusDesc ?: "Failed to get room available. Please try again")
                }
            }
        }
    }

    override fun onDestroy() {
        mView = null
    }
}

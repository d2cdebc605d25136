/*
 * Suspending extension on BookFragment that asks the api for the hotel list and applies the result
 * to the fragment. The network call runs under a timeout, and its result is held in a local that
 * stays null on failure. Back on the main thread, a status code of "000" selects the success path.
 * That path copies the first payload entry's key, id and name into fragment fields and the name
 * label, then hands the whole payload to onGetDataListHotel. Finally it stores the key under
 * "Promotion" preferences. It must be called from a coroutine.
 */
package com.garlevio.mrahotel.book

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.garlevio.mrahotel.model.room.ListHotelResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

suspend fun BookFragment.getListHotel(requestBody: RequestBody) {
    var response: Response<ListHotelResponse>? = null
    withContext(Dispatchers.Main){
    }
    // The limit is 100000 ms, or 100 s; if the call throws or runs past it, response is never
    // assigned and stays null.
    withTimeoutOrNull(100000) {
        try {
            response = api.getListHotel(requestBody)

        } catch (e: Exception) {
            Log.d(ContentValues.TAG, "catch getListHotel: " + e.message)
        }
    }
    withContext(Dispatchers.Main) {
        // With a null response every safe call yields null, and toString turns that into the text
        // "null", so the "000" check fails.
        val statusCode: String? = response?.body()?.status?.statusCode.toString()
        Log.e("TAG", "Status Code : $statusCode")
        if (statusCode == "000") {
            withContext(Dispatchers.Main) {
                // The first payload entry supplies the hotel; absent fields, or an empty list,
                // become the text "null".
                apiKeyHotel = response?.body()?.payload?.getOrNull(0)?.apiKey.toString()
                IdHotel = response?.body()?.payload?.getOrNull(0)?.hotelId.toString()
                namaHotel = response?.body()?.payload?.getOrNull(0)?.hotelName.toString()
                txtHotelName.text = response?.body()?.payload?.getOrNull(0)?.hotelName.toString()

                // This runs only after the fields and label above have been set.
                response?.body()?.payload?.let { onGetDataListHotel(it) }

                // The tab may have been left before the reply (the fragment is detached then);
                // its view's context still stores the key.
                val share = txtHotelName.context.getSharedPreferences(
                    "Promotion",
                    Context.MODE_PRIVATE
                )
                val pref: SharedPreferences.Editor = share.edit()
                // If the key is absent, the concatenation stores the text "null"; commit writes to
                // disk synchronously on the main thread.
                pref.putString("apiKey", "" + response?.body()?.payload?.getOrNull(0)?.apiKey)
                pref.commit()
            }
        } else {
            withContext(Dispatchers.Main) {

            }
        }
    }
}

package com.garlevio.mrahotel.ui.account.updateprofile

import android.annotation.SuppressLint
import com.garlevio.mrahotel.data.api.RetrofitClient
import com.garlevio.mrahotel.model.login.LoginResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

    @SuppressLint("SuspiciousIndentation")
    internal suspend fun UpdateProfilePresenter.verifyPassword(response : Response<LoginResponse?>? , accessToken : String, body: RequestBody, haveRespon: Boolean) {
        var response = response
        var haveRespon = haveRespon

            withContext(Dispatchers.Main) {
                verifyPasswordStart()
            }

            // If the request takes longer than 100000 ms (100 s), the block is cancelled; the
            // cancellation is caught below like a failed request.
            withTimeoutOrNull(100000) {

                    try {
                        withContext(Dispatchers.IO) {
                            response = RetrofitClient.getInstance().verifyPassword("Bearer $accessToken",body)
                            haveRespon = true

                        }


                    } catch (e: Exception) {
                        // a failed request is delivered as no response, which shows the connection error
                        haveRespon = true
                    }

            }
            // The result is delivered after a response was assigned or the request failed. That
            // response may still be null or unsuccessful.
            if(haveRespon){
                withContext(Dispatchers.Main) {
                    verifyPasswordResult(response)
                }
            }


    }

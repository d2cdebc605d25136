package com.garlevio.mrahotel.ui.book.room.detail

import android.content.ContentValues
import android.util.Log
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.model.login.LoginResponse
import com.garlevio.mrahotel.model.room.RoomResponse
import com.garlevio.mrahotel.model.room.RoomRequest
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import kotlin.jvm.internal.Ref

/**
 * Loads the room detail through loadDataRoomDetail and RoomDetailDataLoader, books a room, and
 * checks a guest's phone number before booking. Results reach the view on the main thread.
 */
class RoomDetailPresenter(view: RoomDetailContract.View) : RoomDetailContract.Presenter {
    var mView: RoomDetailContract.View? = view
    private val api = ApiFactory.apiService

    fun showLoadingOnMain() {
        mView?.showProgress()
    }

    fun hideLoadingOnMain() {
        mView?.hideProgress()
    }

    override fun loadDataRoomDetail(room: RoomRequest, accessToken: String, apikey: String,
                                    voucherDiscCode: String, voucherDiscCode2: String) {
        val body = requestBody(room, voucherDiscCode, voucherDiscCode2, null)
        GlobalScope.launch(Dispatchers.IO) {
            val response = Ref.ObjectRef<Response<*>?>()
            loadDataRoomDetail(this@RoomDetailPresenter, api, response, apikey, accessToken, body)
            RoomDetailDataLoader(this@RoomDetailPresenter, response).load()
        }
    }

    /**
     * Posts the booking; status "000" opens the payment page the server returns.
     */
    @Throws(JSONException::class)
    override fun bookingData(room: RoomRequest, accessToken: String, hotelId: String,
                             voucherDiscCode: String, voucherDiscCode2: String) {
        val body = requestBody(room, voucherDiscCode, voucherDiscCode2, hotelId)
        GlobalScope.launch(Dispatchers.IO) {
            var response: Response<RoomResponse>? = null
            withTimeoutOrNull(100000) {
                try {
                    response = api.BookingData(accessToken, body)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch bookingData: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                val data = response?.body()
                if (data?.status?.statusCode == "000") {
                    mView?.goToPayment(data.payload?.webviewPayment.toString())
                } else {
                    mView?.dialogError("Failed to create order payment. Please try again")
                }
            }
        }
    }

    /**
     * Asks the server to send an OTP to a guest's phone. Status "000" means the OTP was sent, so
     * the guest goes on to verify it; "001" means the number already has an account, so the guest
     * signs in instead.
     */
    override fun doRegisterPhoneNumber(fullname: String, phoneNumber: String, email: String, address: String) {
        val json = JSONObject()
        json.put("fullName", fullname)
        json.put("phoneNumber", phoneNumber)
        json.put("email", email)
        json.put("address", address)
        val body = json.toString().toRequestBody("application/json".toMediaTypeOrNull())
        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) { showLoadingOnMain() }
            var response: Response<LoginResponse>? = null
            withTimeoutOrNull(100000) {
                try {
                    response = api.registerPhoneBooking(body)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch doRegisterPhoneNumber: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                hideLoadingOnMain()
                val status = response?.body()?.status
                when (status?.statusCode) {
                    "000" -> mView?.goToRegister()
                    "001" -> mView?.goToLogin()
                    null -> mView?.onError("Failed to connect to server. Please try again")
                    else -> mView?.dialogError(status?.statusDesc ?: "Failed to register phone number. Please try again")
                }
            }
        }
    }

    /**
     * The request JSON with the voucher codes in payload.voucher: the first always, "-" when it is
     * empty, the second only when set. hotelId is added for a booking.
     */
    private fun requestBody(room: RoomRequest, discCode: String, discCode2: String, hotelId: String?): RequestBody {
        val json = JSONObject(Gson().toJson(room))
        val payload = json.optJSONObject("payload") ?: JSONObject()
        val voucher = JSONArray()
        voucher.put(JSONObject().put("discCode", discCode.ifEmpty { "-" }))
        if (discCode2.isNotEmpty()) voucher.put(JSONObject().put("discCode", discCode2))
        payload.put("voucher", voucher)
        hotelId?.let { payload.put("hotelId", it) }
        json.put("payload", payload)
        return json.toString().toRequestBody("application/json".toMediaTypeOrNull())
    }

    override fun onDestroy() {
        mView = null
    }
}

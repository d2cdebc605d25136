package com.garlevio.mrahotel.book

import com.garlevio.mrahotel.StandInServer
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.idleUntil
import com.garlevio.mrahotel.ui.signin.storeLogin
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import kotlin.random.Random

/** Fresh users of the stand-in server for the booking tests, and the hotel staff's side of it. */
object BookingUsers {
    fun newPhone() = "0857" + Random.nextLong(10_000_000, 99_999_999)

    private fun json(body: JSONObject) = body.toString().toRequestBody("application/json".toMediaTypeOrNull())

    /** The OTP the server printed for [phone] after [since] console lines. */
    fun otpAfter(phone: String, since: Int): String {
        idleUntil(10) { StandInServer.console.drop(since).any { it.startsWith("OTP for $phone:") } }
        return StandInServer.otpFor(phone)
    }

    /** Registers a guest without a password through the booking OTP calls and signs them in; the user id. */
    fun signUp(phone: String): String {
        StandInServer.url
        val api = ApiFactory.apiService
        val guest = JSONObject().put("fullName", "Rina Guest").put("phoneNumber", phone).put("email", "").put("address", "Jl. Melati 2")
        val since = StandInServer.console.size
        runBlocking { api.registerPhoneBooking(json(guest)) }
        val login = runBlocking { api.verifyOtpBooking(json(guest.put("otp", otpAfter(phone, since)))).body()!! }
        val profile = runBlocking { api.myProfile("Bearer ${login.accessToken}").body()!! }
        storeLogin(RuntimeEnvironment.getApplication(), login, profile)
        return login.userId!!
    }

    fun post(path: String, body: JSONObject): String =
        OkHttpClient().newCall(Request.Builder().url(StandInServer.url + path).post(json(body)).build()).execute().use { it.body!!.string() }

    fun staffReply(userId: String, content: String) {
        post("staff/reply", JSONObject().put("userId", userId).put("hotelId", "H1").put("content", content))
    }
}

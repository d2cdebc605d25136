package com.garlevio.mrahotel

import android.app.Activity
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.data.api.ApiService
import com.garlevio.mrahotel.model.login.UserLoginResponse
import com.garlevio.mrahotel.ui.signin.storeLogin
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Signs a user of the stand-in server's seed in for a test whose job starts signed in: the app's own
 * password sign-in and profile calls, stored under the keys the screens read.
 */
fun signIn(emailOrTelp: String = "081234567890", password: String = "rahasia123") {
    StandInServer.url
    val (login, profile) = runBlocking {
        ApiFactory.apiService.signInWithProfile {
            loginPassword(jsonBody("emailOrTelp" to emailOrTelp, "password" to password, "loginType" to "telp"))
        }
    }
    storeLogin(RuntimeEnvironment.getApplication(), login!!, profile!!)
}

/** How many OTPs the stand-in server has printed for a phone number or an e-mail address. */
fun otpCount(who: String) = StandInServer.console.count { it.startsWith("OTP for $who:") }

/** The OTP printed after [before] earlier ones for [who]; the console line can come just after the server's reply. */
fun nextOtp(who: String, before: Int = 0): String {
    val deadline = System.currentTimeMillis() + 10000
    while (otpCount(who) <= before && System.currentTimeMillis() < deadline) Thread.sleep(20)
    return StandInServer.otpFor(who)
}

/** A phone number no other test uses. */
fun freshPhone(prefix: String) = prefix + (System.nanoTime() % 100000000).toString().padStart(8, '0')

/** Registers a new user with a password through the server's registration calls; the server's reply, which signs them in. */
fun registerUser(phone: String, name: String, password: String): UserLoginResponse {
    StandInServer.url
    return runBlocking {
        val api = ApiFactory.apiService
        api.registerPhoneNumber(jsonBody("phoneNumber" to phone))
        api.verifyOTP(jsonBody("emailOrTelp" to phone, "otp" to nextOtp(phone)))
        api.createUser(jsonBody("phoneNumber" to phone, "name" to name, "email" to "$phone@example.com",
            "password" to password, "confirmPassword" to password)).body()!!
    }
}

/** Registers a new user with a password and a fresh phone number; returns its phone number. */
fun registeredUser(prefix: String, name: String, password: String): String =
    freshPhone(prefix).also { registerUser(it, name, password) }

private val http = OkHttpClient()

/** GETs a path of the stand-in server; the reply's text. */
fun serverGet(path: String): String =
    http.newCall(Request.Builder().url(StandInServer.url + path).build()).execute().use { it.body!!.string() }

/** POSTs [body] as JSON to a path of the stand-in server, or to an address it handed out, with a user's [token] if given; the reply's text. */
fun serverPost(path: String, body: JSONObject, token: String? = null): String {
    val request = Request.Builder().url(if (path.startsWith("http")) path else StandInServer.url + path)
        .post(body.toString().toRequestBody("application/json".toMediaType()))
    token?.let { request.header("accessToken", it) }
    return http.newCall(request.build()).execute().use { it.body!!.string() }
}

/** The hotel's staff answer a guest in the chat. */
fun staffReply(userId: String, hotelId: String, content: String) {
    serverPost("staff/reply", JSONObject().put("userId", userId).put("hotelId", hotelId).put("content", content))
}

/** The app's API at another address, as if the network or the server failed or answered otherwise. */
fun apiAt(url: String): ApiService = Retrofit.Builder().baseUrl(url).client(OkHttpClient())
    .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService::class.java)

/** Points a screen's own requests (its "api" field) at [api]. */
fun Activity.useApi(api: ApiService) = javaClass.getDeclaredField("api").apply { isAccessible = true }.set(this, api)

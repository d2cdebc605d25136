package com.garlevio.mrahotel

import android.util.Log
import com.garlevio.mrahotel.data.api.ApiService
import com.garlevio.mrahotel.model.StatusResponse
import com.garlevio.mrahotel.model.login.MyProfileResponse
import com.garlevio.mrahotel.model.login.UserLoginResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

/**
 * Runs the server calls of the presenters: each call goes out on IO and waits at most 100 seconds,
 * like the rest of the app, and its reply reaches the main thread, or null after a timeout or a
 * failed connection. cancel() drops the replies still on their way.
 */
class ApiRequests {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun <T> launch(call: suspend () -> T?, onReply: (T?) -> Unit) {
        scope.launch {
            val reply = withContext(Dispatchers.IO) { withinTimeout(call) }
            onReply(reply)
        }
    }

    fun cancel() = scope.cancel()
}

/** One server call with the app's 100 s limit: its result, or null after a timeout or a failed connection. */
suspend fun <T> withinTimeout(call: suspend () -> T?): T? = withTimeoutOrNull(100000L) {
    try {
        call()
    } catch (e: Exception) {
        Log.d("TAG", "catch request: " + e.message)
        null
    }
}

/** A JSON request body, as the screens build them by hand. */
fun jsonBody(vararg fields: Pair<String, Any?>): RequestBody =
    JSONObject(mapOf(*fields)).toString().toRequestBody("application/json".toMediaTypeOrNull())

/**
 * Sends a sign-in request and, once it succeeded, fetches the profile of the signed-in user with
 * its token, as SignInActivity does after a Google sign-in.
 */
suspend fun ApiService.signInWithProfile(
    request: suspend ApiService.() -> Response<UserLoginResponse>
): Pair<UserLoginResponse?, MyProfileResponse?> {
    val login = request().body()
    val profile = if (login?.status?.statusCode == "000") myProfile("Bearer " + login.accessToken).body() else null
    return Pair(login, profile)
}

/** The server's own words for a refused request, or the app's connection error when no reply came. */
fun failureMessage(status: StatusResponse?): String = status?.statusDesc ?: "Error External API, Please try again!"

package com.garlevio.mrahotel.ui.trips.service

import android.content.Context
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.withinTimeout
import com.garlevio.mrahotel.data.api.ApiService
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

/* Calls shared by the service hubs and the screens they open. */

/** Runs one call with the hubs' 100 s limit; null on a timeout or a failure. */
internal suspend fun <T> request(call: suspend ApiService.() -> Response<T>): T? = withinTimeout { ApiFactory.apiService.call().body() }

/** The hotel's phone number, dialled by the call tiles. */
internal suspend fun callWithUs(accessToken: String, body: RequestBody, onNumber: (String?) -> Unit) {
    val reply = request { getCallWithUs(accessToken, body) }
    if (reply?.status?.statusCode == "000") withContext(Dispatchers.Main) { onNumber(reply.payload?.phoneNumber) }
}

/** The body {"session":{userId,timestamp},"payload":payload} of the signed-in user, as the hubs build it. */
internal fun sessionBody(context: Context, payload: JSONObject): RequestBody {
    val session = JSONObject()
    session.put("userId", context.getSharedPreferences("userLogin", Context.MODE_PRIVATE).getString("userId", " "))
    session.put("timestamp", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(Instant.now()))
    return JSONObject().put("session", session).put("payload", payload).toString().toRequestBody("application/json".toMediaTypeOrNull())
}

/** The signed-in user's token, " " when none is stored. */
internal fun userToken(context: Context) =
    context.getSharedPreferences("userLogin", Context.MODE_PRIVATE).getString("accessToken", " ").toString()

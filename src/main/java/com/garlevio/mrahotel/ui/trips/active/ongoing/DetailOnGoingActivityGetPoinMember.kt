/*
 * Fetches the member's points and stores them in the activity's pointMember. The network call runs
 * under a 100-second timeout and writes its result into a shared mutable holder. Afterwards, on
 * the main thread, the holder is read back, and pointMember changes only if a response arrived
 * whose body carries a non-null point. A timeout or a caught exception leaves the holder empty, so
 * the earlier value is kept.
 */
package com.garlevio.mrahotel.ui.trips.active.ongoing

import android.util.Log
import com.garlevio.mrahotel.model.GetPoinResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

/** Loads the member's points for the point dialog. */
suspend fun poinMemberRequest(activity: DetailOnGoingActivity, response: Response<*>?, accessToken: String, requestBody: RequestBody) {
    // A fresh holder starts with a null element, so nothing is set until the request stores a
    // response in it.
    activity.getPoinMember(Ref.ObjectRef(), accessToken, requestBody)
}

suspend fun DetailOnGoingActivity.getPoinMember(response: Ref.ObjectRef<Any>, accessToken: String, requestBody: RequestBody) {
    withTimeoutOrNull(100000) {
        getPoinMemberRequest(response, accessToken, requestBody)
    }
    // This runs even after a timeout; the holder is then still null and the update changes
    // nothing.
    withContext(Dispatchers.Main) {
        getPoinMemberUpdate(response, accessToken, requestBody)
    }
}

private suspend fun DetailOnGoingActivity.getPoinMemberRequest(response: Ref.ObjectRef<Any>, accessToken: String, requestBody: RequestBody) {
    try {
        response.element = api.getPoinMember(requestBody, accessToken)
    } catch (e: Exception) {
        Log.e("TAG", "catch getPoinMember: " + e.message)
    }
}

private fun DetailOnGoingActivity.getPoinMemberUpdate(response: Ref.ObjectRef<Any>, accessToken: String, requestBody: RequestBody) {
    // The as? casts turn a missing response, a non-Response value or a body of another type into
    // null.
    val body = (response.element as? Response<*>)?.body() as? GetPoinResponse
    body?.point?.let { pointMember = it }
}

package com.garlevio.mrahotel.ui.trips.active.ongoing

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody

suspend fun DetailOnGoingActivity.getPoinMember(response: Ref.ObjectRef<Any>, accessToken: String, requestBody: RequestBody) {
    withTimeoutOrNull(100000) {
        getPoinMemberRequest(response, accessToken, requestBody)
    }
    withContext(Dispatchers.Main) {
        getPoinMemberUpdate(response, accessToken, requestBody)
    }
}

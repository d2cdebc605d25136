package com.garlevio.mrahotel.data.chat

import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.data.api.ApiService

/** The chat account calls are served by the same hotel server as the rest of the API. */
object ApiChatFactory {
    val apiService: ApiService get() = ApiFactory.apiService
}

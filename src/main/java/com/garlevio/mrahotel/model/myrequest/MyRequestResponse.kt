package com.garlevio.mrahotel.model.myrequest

import com.garlevio.mrahotel.model.StatusResponse

/** Reply of the user's requests (orders), newest first. */
class MyRequestResponse {
    var status: StatusResponse? = null
    var payload: List<ItemModel>? = null
}

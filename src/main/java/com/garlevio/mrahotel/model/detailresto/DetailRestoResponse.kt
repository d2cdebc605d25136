package com.garlevio.mrahotel.model.detailresto

import com.garlevio.mrahotel.model.StatusResponse

/** Reply of a food order: the payment page to open. */
class DetailRestoResponse {
    var status: StatusResponse? = null
    var payload: Payload? = null

    class Payload {
        var webview: String? = null
    }
}

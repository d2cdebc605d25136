package com.garlevio.mrahotel.model.service

import com.garlevio.mrahotel.model.PayloadWifiResponse
import com.garlevio.mrahotel.model.StatusResponse

/** Reply of the hotel's Wi-Fi networks. */
class WifiResponse {
    var status: StatusResponse? = null
    var payload: List<PayloadWifiResponse>? = null
}

/*
 * Reply of the ip-phone call, with a status and its list of entries.
 */
package com.garlevio.mrahotel.model.ipphone

import com.garlevio.mrahotel.model.StatusResponse

class IpphoneResponse {
    var status: StatusResponse? = null
    var payload: List<IpphonePayloadResponse>? = null
}

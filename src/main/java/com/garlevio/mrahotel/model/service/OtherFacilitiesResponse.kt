/*
 * Reply carrying a status and a list of OnGoingOthersResponse items.
 */
package com.garlevio.mrahotel.model.service

import com.garlevio.mrahotel.model.StatusResponse

class OtherFacilitiesResponse {
    var status: StatusResponse? = null
    var payload: List<OnGoingOthersResponse>? = null
}

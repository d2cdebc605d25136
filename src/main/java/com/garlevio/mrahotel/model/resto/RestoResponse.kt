package com.garlevio.mrahotel.model.resto

import com.garlevio.mrahotel.model.StatusResponse

/** Reply of the menu of one restaurant. */
class RestoResponse {
    var status: StatusResponse? = null
    var payload: PayloadRestoResponse? = null
}

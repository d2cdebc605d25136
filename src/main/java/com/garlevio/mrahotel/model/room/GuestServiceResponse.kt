package com.garlevio.mrahotel.model.room

class GuestServiceResponse {
    var serviceName: String? = null
    /** "D" adds to the total, "K" subtracts. */
    var type: String? = null
    var pricePerUnit: Double? = null
}

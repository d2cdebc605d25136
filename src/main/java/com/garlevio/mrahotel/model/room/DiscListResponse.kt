package com.garlevio.mrahotel.model.room

class DiscListResponse {
    var discType: String? = null
    var value: Double? = null
}

package com.garlevio.mrahotel.model.room

/** One line of a stay's charges: what it is for and its amount in rupiah. */
class SummaryOfChargesResponse {
    var description: String? = null
    var amount: Double? = null
}

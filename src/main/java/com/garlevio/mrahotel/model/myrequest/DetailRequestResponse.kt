package com.garlevio.mrahotel.model.myrequest

import com.garlevio.mrahotel.model.StatusResponse

/** Reply of the detail of one request (a food order). */
class DetailRequestResponse {
    var status: StatusResponse? = null
    var payload: Payload? = null

    class Payload {
        var roomNumber: String? = null
        var restoName: String? = null
        var status: String? = null
        /** "cash" or another way of payment. */
        var paymentType: String? = null
        var subtotal: Double? = null
        var voucher: Double? = null
        var totalService: Double? = null
        var totalTax: Double? = null
        var total: Double? = null
        var urlPayNow: String? = null
        var myRequest: List<MyRequestModel>? = null
    }
}

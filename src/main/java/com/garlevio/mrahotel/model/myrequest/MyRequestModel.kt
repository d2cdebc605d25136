package com.garlevio.mrahotel.model.myrequest

/** One item of a request (a food order). */
class MyRequestModel {
    var namaItem: String? = null
    var qty: Int? = null
    var harga: Double? = null
}

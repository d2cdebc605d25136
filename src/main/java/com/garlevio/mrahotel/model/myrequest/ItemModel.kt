package com.garlevio.mrahotel.model.myrequest

/** One request of the guest, as listed in My Request. */
class ItemModel {
    var kodeOrder: String? = null
    var namaResto: String? = null
    var qty: Int? = null
    var status: String? = null
}

package com.garlevio.mrahotel.model.service

/** An event or a facility of the hotel, or a place near it. */
class OnGoingOthersResponse {
    var id: String? = null
    var namaEvent: String? = null
    var nama: String? = null
    var deskripsi: String? = null
}

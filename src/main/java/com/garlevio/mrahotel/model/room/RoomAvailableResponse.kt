package com.garlevio.mrahotel.model.room

class RoomAvailableResponse {
    var roomId: String? = null
    /** Name and guests, "Deluxe - 2 Adults". */
    var room: String? = null
    var type: String? = null
    var image: String? = null
    var stock: Int? = null
    var price: Double? = null
    var priceAfterDisc: Double? = null
    /** "-" when the room has no promo. */
    var discCode: String? = null
    /** Holds "Rp" or "Night(s)" for those kinds of discount. */
    var typeDisc: String? = null
    var disc: String? = null
    var bigSale: Boolean? = null
    var paket: List<RoomPackageResponse>? = null
}

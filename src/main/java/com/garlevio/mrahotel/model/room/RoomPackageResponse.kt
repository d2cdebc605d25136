/*
 * One package of a room, with its price before and after discount.
 */
package com.garlevio.mrahotel.model.room

class RoomPackageResponse {
    var id: String? = null
    var paketId: String? = null
    var packageName: String? = null
    var category: String? = null
    var breakfast: Boolean? = null
    var price: Double? = null
    var priceAfterDisc: Double? = null
}

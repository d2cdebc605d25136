/*
 * The room part of a booking, with the room id and name, its price and dataSoc.
 */
package com.garlevio.mrahotel.model.room

class BookingDetailResponse {
    var roomId: String? = null
    var price: Double? = null
    var room: String? = null
    var dataSoc: String? = null
}

/*
 * A booking's guest contact, counts and dates. qtyPerson and total default to 0 when absent, and
 * qtyRoom arrives as text.
 */
package com.garlevio.mrahotel.model.room

class BookingResponse {
    var orderName: String? = null
    var orderEmail: String? = null
    var orderAddress: String? = null
    var orderTelp: String? = null
    var qtyPerson: Int = 0
    var qtyRoom: String? = null
    var checkinDate: String? = null
    var checkoutDate: String? = null
    var total: Int = 0
}

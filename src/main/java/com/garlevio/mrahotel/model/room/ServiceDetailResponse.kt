/*
 * One service line: unit price, quantity and net amount, all nullable.
 */
package com.garlevio.mrahotel.model.room

class ServiceDetailResponse {
    var serviceName: String? = null
    var pricePerUnit: Double? = null
    var quantity: Double? = null
    var net: Double? = null
}

package com.garlevio.mrahotel.model.resto

/** A menu item; tax and service are percentages. */
class ItemsResponse {
    var id: String? = null
    var name: String? = null
    var price: Int? = null
    var quantity: Int? = null
    var specifications: String? = null
    var modifiers: String? = null
    var tax: Double? = null
    var taxId: Int? = null
    var service: Double? = null
    var serviceId: Int? = null
    /** "AVAILABLE" when it can be ordered. */
    var availableStatus: String? = null
    var photos: List<String>? = null
}

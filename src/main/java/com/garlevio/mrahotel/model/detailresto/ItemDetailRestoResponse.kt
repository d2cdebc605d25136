package com.garlevio.mrahotel.model.detailresto

/** A line of a food order: the item, its quantity and its tax and service amounts. */
class ItemDetailRestoResponse {
    var id: String? = null
    var name: String? = null
    var price: Int? = null
    var quantity: Int? = null
    var specifications: String? = null
    var modifiers: String? = null
    var photos: String? = null
    /** Slot of the line in its cart. */
    var index: Int? = null
    var tax: Double? = null
    var taxId: Int? = null
    var taxValue: Int? = null
    var service: Double? = null
    var serviceId: Int? = null
    var serviceValue: Double? = null
}

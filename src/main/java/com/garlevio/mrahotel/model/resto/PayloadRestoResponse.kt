package com.garlevio.mrahotel.model.resto

/** A restaurant: in a list, its name and code; as a menu, its sections. */
class PayloadRestoResponse {
    var name: String? = null
    var code: String? = null
    var sections: List<SectionResponse>? = null
    var menuSectionListId: List<SectionResponse>? = null
}

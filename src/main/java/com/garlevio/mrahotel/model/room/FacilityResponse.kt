package com.garlevio.mrahotel.model.room

/** A facility of a room, as listed on the room detail. */
class FacilityResponse {
    var name: String? = null
    /** Address of the facility's icon image. */
    var icon: String? = null
}

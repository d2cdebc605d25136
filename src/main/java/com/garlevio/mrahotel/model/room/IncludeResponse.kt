package com.garlevio.mrahotel.model.room

/** One preference of the guest for a stay. */
class IncludeResponse {
    var name: String? = null
}

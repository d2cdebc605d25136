package com.garlevio.mrahotel.model.room

class DiscListResponse {
    var discType: String? = null
    var value: Double? = null
    /** The voucher's code, sent back in payload.voucher[].discCode. */
    var discCode: String? = null
    /** The discount type this voucher may be combined with, "-" for none. */
    var canBeCombine: String? = null
}

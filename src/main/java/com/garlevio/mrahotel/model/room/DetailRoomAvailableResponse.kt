package com.garlevio.mrahotel.model.room

import com.garlevio.mrahotel.model.service.GambarLokasiResponse

/** One room's detail and price for the chosen dates, vouchers and package. */
class DetailRoomAvailableResponse {
    var room: String? = null
    var image: String? = null
    /** Cancellation policy, as HTML. */
    var kebijakanPembatalan: String? = null
    var totalMalam: Int? = null
    var totalSoc: Int? = null
    var totalSocAfterDisc: Int? = null
    var stayInformation: String? = null
    /** A count followed by a word, e.g. "2 Guest". */
    var guest: String? = null
    var totalRoom: Int? = null
    var capacity: Int? = null
    var canBeCombine: String? = null
    var listVoucher: ListVoucher? = null
    var listImage: List<GambarLokasiResponse>? = null
    var bookingDetail: BookingDetailResponse? = null
    var paket: RoomPackageResponse? = null
    var facility: List<FacilityResponse>? = null
    var summaryOfCharges: List<SummaryOfChargesResponse>? = null

    class ListVoucher {
        /** "0" when no voucher applies. */
        var totalDisc: String? = null
        var discList: List<DiscListResponse>? = null
    }
}

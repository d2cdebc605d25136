package com.garlevio.mrahotel.model

import com.garlevio.mrahotel.model.room.BookingDetailResponse
import com.garlevio.mrahotel.model.room.BookingResponse
import com.garlevio.mrahotel.model.room.DetailRoomAvailableResponse
import com.garlevio.mrahotel.model.room.GuestServiceResponse
import com.garlevio.mrahotel.model.room.IncludeResponse
import com.garlevio.mrahotel.model.room.SummaryOfChargesResponse

/**
 * The payload shared by many requests and replies: a hotel or room of the guest, a room search or
 * booking, a profile update, an exclusive offer, the mobile config. Each use fills its own fields.
 */
class PayloadResponse {
    // hotel and room
    var id: String? = null
    var hotelId: String? = null
    var hotelName: String? = null
    var apiKey: String? = null
    var accessToken: String? = null
    var roomId: String? = null
    var roomNumber: String? = null
    var roomCode: String? = null

    // room search and booking
    var startDate: String? = null
    var endDate: String? = null
    var guest: Int? = null
    var totalRoom: Int? = null
    var paketId: String? = null
    var booking: BookingResponse? = null
    var bookingDetail: BookingDetailResponse? = null
    var detailRoomAvailable: DetailRoomAvailableResponse? = null
    var webviewPayment: String? = null

    // profile
    var name: String? = null
    var email: String? = null
    var phoneNumber: String? = null
    var address: String? = null
    var birthdayPlace: String? = null
    var birthdayDate: String? = null
    var password: String? = null
    var otp: String? = null

    // exclusive offer
    var judulPromo: String? = null
    var gbrPromo: String? = null
    var tglMulaiPromo: String? = null
    var tglAkhirPromo: String? = null
    var deskripsiPromo: String? = null

    // mobile config; colours are ARGB hex without '#'
    var splashScreen: String? = null
    var splashScrenDescription: String? = null
    var splashScreenTitle: String? = null
    var splashScreenSubtitle: String? = null
    var homeBg: String? = null
    var homeTitle: String? = null
    var homeSubtitle: String? = null
    var homeDescription: String? = null
    var signInBanner: String? = null
    var registerBg: String? = null
    var otpBg: String? = null
    var signupBgImg: String? = null
    var colorPrimary: String? = null
    var colorSecondary: String? = null
    var colorAccent: String? = null

    // a trip: one booking of the guest; type is "UPCOMING", "ONGOING" or a past state
    var type: String? = null
    var roomName: String? = null
    var bedCategory: String? = null
    var confirmationNumber: String? = null
    var totalPrice: Double? = null
    var image: String? = null
    var voucherBreakfast: String? = null
    var pax: Int? = null
    var usedBreakfast: Int? = null
    var include: List<IncludeResponse>? = null
    var summaryOfCharges: List<SummaryOfChargesResponse>? = null
    var guestService: List<GuestServiceResponse>? = null
}

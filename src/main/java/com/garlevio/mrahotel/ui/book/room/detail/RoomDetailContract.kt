/*
 * Defines the two sides of the room detail screen. The Presenter loads room data, makes bookings
 * and registers a guest. The View receives the loaded lists and objects, shows messages and moves
 * to other screens. Every method declared on Presenter here returns Unit, so its results come back
 * only through calls to the View's methods.
 */
package com.garlevio.mrahotel.ui.book.room.detail

import com.garlevio.mrahotel.BasePresenter
import com.garlevio.mrahotel.BaseView
import com.garlevio.mrahotel.model.room.BookingDetailResponse
import com.garlevio.mrahotel.model.room.DiscListResponse
import com.garlevio.mrahotel.model.room.FacilityResponse
import com.garlevio.mrahotel.model.room.RoomPackageResponse
import com.garlevio.mrahotel.model.room.RoomRequest
import com.garlevio.mrahotel.model.room.SummaryOfChargesResponse
import com.garlevio.mrahotel.model.service.GambarLokasiResponse

import org.json.JSONException

interface RoomDetailContract {
    interface Presenter: BasePresenter {
        /**
         * The two voucher codes are passed separately, alongside the room request and the
         * credentials.
         */
        fun loadDataRoomDetail(room: RoomRequest,
                               accessToken: String,
                               apikey: String,
                               voucherDiscCode: String,
                               voucherDiscCode2: String)
        /**
         * Declared to throw JSONException, so Java callers must catch it or declare it.
         */
        @Throws(JSONException::class)
        fun bookingData(room: RoomRequest,
                        accessToken: String,
                        hotelId: String,
                        voucherDiscCode: String,
                        voucherDiscCode2: String)
        fun doRegisterPhoneNumber(fullname: String,
                                  phoneNumber: String,
                                  email: String,
                                  address: String)
    }
    /**
     * Each onGetData method takes the data for one part of the screen; onError, dialogError and
     * dialogSukses take only a message string.
     */
    interface View: BaseView<Presenter> {
        fun onGetDataGambar(data: List<GambarLokasiResponse>)
        fun onGetDataPaket(data: RoomPackageResponse)
        fun onGetDataFacility(data: List<FacilityResponse>)
        fun onGetDataSummary(data: List<SummaryOfChargesResponse>)
        fun onGetDataVoucher(data: List<DiscListResponse>)
        fun onGetDataBookingDetail(data: BookingDetailResponse)
        fun dialogSukses(msg: String)
        fun dialogError(msg: String)
        fun goToRegister()
        fun goToLogin()
        fun onError(msg: String)
        fun goToPayment(url: String)
        /**
         * Takes every value as a string except paket, which may be null.
         */
        fun setInitData(roomName: String, totalMalam: String,
                        totalDisc: String,
                        totalPrice: String,
                        totalSoc: String, totalSocAfterDisc: String,
                        roomInformation: String, guest: String,
                        room: String, roomPrice: String,
                        image: String, kebijakanCancel: String,
                        canBeCombine: String, discountType: String,
                        capacity: String, paket: RoomPackageResponse?)
    }
}

package com.garlevio.mrahotel.ui.trips.history

import com.garlevio.mrahotel.BasePresenter
import com.garlevio.mrahotel.BaseView
import com.garlevio.mrahotel.model.PayloadResponse
import com.garlevio.mrahotel.model.room.RoomRequest

interface HistoryTripsContract {

    interface View : BaseView<Presenter> {
        fun dialogError(msg: String)
        fun onGetDataHistoryTrips(data: List<PayloadResponse>)
        fun dataEmpty()
    }

    interface Presenter : BasePresenter {
        /**
         * Loads the signed-in user's past bookings at one hotel and answers through
         * onGetDataHistoryTrips, dataEmpty or dialogError.
         */
        fun loadHistoryTrips(room: RoomRequest, accessToken: String, hotelId: String)
    }
}

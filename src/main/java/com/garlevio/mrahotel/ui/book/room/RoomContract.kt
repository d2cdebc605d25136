package com.garlevio.mrahotel.ui.book.room

import com.garlevio.mrahotel.BasePresenter
import com.garlevio.mrahotel.BaseView
import com.garlevio.mrahotel.model.room.RoomAvailableResponse
import com.garlevio.mrahotel.model.room.RoomRequest

/**
 * Pairs the room search presenter with its view. The presenter asks the server for the rooms free
 * for a search; the view shows them, the empty state or an error.
 */
interface RoomContract {
    interface View : BaseView<Presenter> {
        fun dialogError(msg: String)
        fun setEmptyDataRoomAvailable()
        fun onGetDataRoomAvailable(data: List<RoomAvailableResponse>)
        fun loadingOff()
        fun goToDetailRoom(data: RoomAvailableResponse)
        fun onError(msg: String)
    }
    interface Presenter : BasePresenter {
        fun loadRoomAvailable(room: RoomRequest, accessToken: String, apiKey: String)
    }
}

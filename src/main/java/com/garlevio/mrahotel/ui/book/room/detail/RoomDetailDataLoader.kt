/*
 * Turns a room-detail HTTP response, read from a shared Ref box, into calls on the presenter's
 * view. load checks the status code, then on the Main dispatcher either pushes the room detail
 * pieces to the view or shows an error dialog. The getters re-read the Ref on every access, so the
 * loader sees whatever response was stored there last.
 */
package com.garlevio.mrahotel.ui.book.room.detail

import android.util.Log

import com.garlevio.mrahotel.model.room.RoomResponse

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.Response

class RoomDetailDataLoader(
    private val presenter: RoomDetailPresenter,
    private val response: Ref.ObjectRef<Response<*>?>
) {

    /**
     * Recomputed on each access; null when the Ref holds no response or the body is null.
     */
    private val roomResponse
        get() = response.element?.body() as RoomResponse?
    private val detail get() = roomResponse?.payload?.detailRoomAvailable

    suspend fun load() {
        // The status-code helper also logs. Only status code "000" leads to showing the room.
        if (statusCode() == "000") {
            // Switching to Main keeps every view call on the UI thread, whatever dispatcher load
            // was called from.
            withContext(Dispatchers.Main) {
                showRoomDetail()
            }
        } else {
            withContext(Dispatchers.Main) {
                presenter.mView?.dialogError("Failed to get room detail. Please try again")
            }
        }
    }

    private fun showRoomDetail() {
        // A total discount of "0" is shown as "-". Otherwise the first type of discList is used,
        // or "-" when no discount is listed.
        val discType = if (detail?.listVoucher?.totalDisc == "0") {
            "-"
        } else {
            detail?.listVoucher?.discList?.getOrNull(0)?.discType ?: "-"
        }
        detail?.listImage?.let { presenter.mView?.onGetDataGambar(it) }

        val room = detail?.room
        val image = detail?.image
        val cacelPolicy = detail?.kebijakanPembatalan
        // setInitData runs only when room, image and cancel policy are all non-null; otherwise it
        // is skipped, but the later list callbacks still run.
        if (room != null) {
            if (image != null) {
                if (cacelPolicy != null) {
                    // A null field passed through toString() arrives as the text "null", not as an
                    // empty value, and canBeCombine must be non-null or the !! throws.
                    presenter.mView?.setInitData(
                        room,
                        detail?.totalMalam.toString(),
                        detail?.listVoucher?.totalDisc.toString(),
                        detail?.totalSocAfterDisc.toString(),
                        detail?.totalSoc.toString(),
                        detail?.totalSocAfterDisc.toString(),
                        detail?.stayInformation.toString(),
                        detail?.guest.toString(),
                        detail?.totalRoom.toString(),
                        detail?.bookingDetail?.price.toString(),
                        image,
                        cacelPolicy,
                        detail?.canBeCombine!!,
                        discType,
                        detail?.capacity.toString(),
                        detail?.paket
                    )
                }
            }
        }

        // Each list goes to the view only when it is present.
        detail?.facility?.let { presenter.mView?.onGetDataFacility(it) }
        detail?.summaryOfCharges?.let { presenter.mView?.onGetDataSummary(it) }
        detail?.bookingDetail?.let { presenter.mView?.onGetDataBookingDetail(it) }
        detail?.listVoucher?.discList?.let { presenter.mView?.onGetDataVoucher(it) }
        detail?.paket?.let { presenter.mView?.onGetDataPaket(it) }
    }

    /**
     * Returns null when the response, status or code is missing, so load shows the error dialog.
     */
    private fun statusCode(): String? {
        Log.e("TAG", "Status Code : ${roomResponse?.status?.statusCode}")
        Log.e("TAG", "Disc Code : ${detail?.listVoucher?.totalDisc}")
        Log.e("TAG", "Paket : ${detail?.paket}")
        return roomResponse?.status?.statusCode
    }

}

/*
 * Fetches an upcoming or ongoing booking for DetailOnGoingActivity and fills its views. The two
 * public functions pick the endpoint, and getDetail runs it with a 100 s limit and switches to the
 * main thread. onGetDetail then copies the payload into the views and the activity's breakfast
 * fields before filling the preference, charge and service lists.
 */
package com.garlevio.mrahotel.ui.trips.active.ongoing

import android.view.View
import com.bumptech.glide.Glide
import com.garlevio.mrahotel.model.PayloadResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

/** Loads an upcoming booking into the screen. */
suspend fun detailUpComingRequest(activity: DetailOnGoingActivity, response: Response<*>?, accessToken: String, requestBody: RequestBody) {
    activity.getDetail { activity.api.getDetailUpComing(accessToken, requestBody) }
}

/** Loads an ongoing stay into the screen. */
suspend fun detailOnGoingRequest(activity: DetailOnGoingActivity, response: Response<*>?, accessToken: String, requestBody: RequestBody) {
    activity.getDetail { activity.api.getDetailOnGoing(accessToken, requestBody) }
}

/** Runs the request (up to 100 s), then fills the screen on the main thread or shows the error. */
private suspend fun DetailOnGoingActivity.getDetail(request: suspend () -> Response<OnGoingResponse>) {
    var response: Response<OnGoingResponse>? = null
    var error: String? = null
    // On a timeout or an exception, response stays null and the error branch below runs.
    withTimeoutOrNull(100000) {
        try {
            response = request()
        } catch (e: Exception) {
            error = e.message
        }
    }
    withContext(Dispatchers.Main) {
        val body = response?.body()
        val detail = body?.payload
        if (body?.status?.statusCode == "000" && detail != null) {
            onGetDetail(detail)
        } else {
            // The message is the server's statusDesc first, then the exception's message, then a
            // fixed text when both are missing.
            dialogError(body?.status?.statusDesc ?: error ?: "Failed to load the booking")
        }
    }
}

private fun DetailOnGoingActivity.onGetDetail(detail: PayloadResponse) {
    txtRoomName.text = detail.roomName
    txtCategoriBed.text = detail.bedCategory
    txtConfirmationNumber.text = "Confirmation Number : ${detail.confirmationNumber}"
    txtPeriod.text = "${detail.startDate} - ${detail.endDate}"
    // A null guest count shows as "0 Guest".
    txtGuestSum.text = "${detail.guest ?: 0} Guest"
    val total = setCurrencyFormat("${detail.totalPrice ?: 0.0}")
    // The last two characters of the formatted total are cut, and "-" is appended after the "Rp. "
    // prefix.
    txtTotalPriceRoom.text = "Rp. ${total.substring(0, total.length - 2)}-"
    Glide.with(this).load(detail.image).into(rlBackgroundRoomImage)
    txtFullname.text = detail.name
    txtPhoneNumber.text = detail.phoneNumber
    txtEmail.text = detail.email
    txtAddress.text = detail.address

    voucherBreakfast = detail.voucherBreakfast.orEmpty()
    pax = "${detail.pax ?: 0}"
    usedBreakfast = "${detail.usedBreakfast ?: 0}"
    // The breakfast section shows only when there is at least one voucher.
    llBreakfast.visibility = if (voucherBreakfast.isEmpty()) View.GONE else View.VISIBLE

    // Null lists are passed on as empty ones.
    onGetDataPreference(detail.include.orEmpty())
    onGetDataSummary(detail.summaryOfCharges.orEmpty())
    onGetListService(detail.guestService.orEmpty())
}

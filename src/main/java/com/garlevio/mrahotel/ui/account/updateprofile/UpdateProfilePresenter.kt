/*
 * Most operations go through request, which turns loading on, runs a suspend ApiService call
 * through ApiRequests, then either runs the operation's success step or shows failureMessage; a
 * status code of "000" is the only success. The password check instead launches on its own
 * MainScope and only turns loading off, while verifyPasswordStart and verifyPasswordResult hold
 * its loading-on and reply handling as separate public steps. onDestroy cancels both job holders
 * and drops the view, and each view call is null-safe, so view updates after that do nothing.
 */
package com.garlevio.mrahotel.ui.account.updateprofile

import com.garlevio.mrahotel.ApiRequests
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.data.api.ApiService
import com.garlevio.mrahotel.failureMessage
import com.garlevio.mrahotel.jsonBody
import com.garlevio.mrahotel.model.PayloadResponse
import com.garlevio.mrahotel.model.SessionResponse
import com.garlevio.mrahotel.model.StatusResponse
import com.garlevio.mrahotel.model.login.LoginResponse
import com.garlevio.mrahotel.model.room.RoomRequest
import com.google.gson.Gson
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

/**
 * Sends the profile changes of UpdateProfileActivity. Profile calls carry the user's token and a
 * body {"session", "payload"}; each success is kept on the device through the view's setLocal
 * callbacks, each refusal shown with the server's words.
 */
class UpdateProfilePresenter(private var view: UpdateProfileContract.View?) : UpdateProfileContract.Presenter {
    private val api: ApiService = ApiFactory.getApiService()
    private val requests = ApiRequests()
    /**
     * Used only by verifyPassword, and cancelled in onDestroy together with requests.
     */
    private val scope = MainScope()

    /**
     * On success the address is stored as payload.email.toString(), so a null e-mail would be
     * stored as the text "null".
     */
    override fun sendEmail(payload: PayloadResponse, accessToken: String, sessionModel: SessionResponse) =
        request({ api.updateEmail("Bearer $accessToken", body(payload, sessionModel)).body()?.status }) {
            view?.setLocalEmail(payload.email.toString())
            view?.dialogSukses("Your email has been changed")
        }

    /**
     * Stores the name, address and birth place and date locally on success, but shows no dialog,
     * unlike the e-mail and phone changes.
     */
    override fun doUpdateName(payload: PayloadResponse, accessToken: String, sessionModel: SessionResponse) =
        request({ api.updateProfile("Bearer $accessToken", body(payload, sessionModel)).body()?.status }) {
            view?.setLocalName(
                payload.name.toString(), payload.address.toString(),
                payload.birthdayPlace.toString(), payload.birthdayDate.toString()
            )
        }

    /**
     * Only asks the server to send a code; the phone number is stored later, in verifyOTP.
     */
    override fun sendOTP(payload: PayloadResponse, accessToken: String, sessionModel: SessionResponse) =
        request({ api.sendOTPPhoneNumber("Bearer $accessToken", body(payload, sessionModel)).body()?.status }) {
            view?.showVerifyOTP()
        }

    /**
     * The new number is kept on the device only after the server accepts the code.
     */
    override fun verifyOTP(payload: PayloadResponse, accessToken: String, sessionModel: SessionResponse) =
        request({ api.verifyOTPPhoneNumber("Bearer $accessToken", body(payload, sessionModel)).body()?.status }) {
            view?.setLocalPhoneNumber(payload.phoneNumber.toString())
            view?.dialogSukses("Your phone number has been changed")
        }

    /**
     * The body is serialised before launching; loading is turned off once the four-argument
     * verifyPassword returns, but this method never turns it on.
     */
    override fun verifyPassword(payload: PayloadResponse, accessToken: String, sessionModel: SessionResponse) {
        val body = body(payload, sessionModel)
        scope.launch {
            verifyPassword(null, accessToken, body, false)
            view?.loadingOff()
        }
    }

    fun verifyPasswordStart() {
        view?.loadingOn()
    }

    /** The right password opens the e-mail sheet. */
    fun verifyPasswordResult(response: Response<LoginResponse?>?) {
        val status = response?.body()?.status
        if (status?.statusCode == "000") view?.showChangeEmail() else view?.dialogError(failureMessage(status))
    }

    /**
     * Sent without a token and with a flat JSON body rather than the session envelope.
     */
    override fun sendVerify(emailOrTelp: String) =
        request({ api.sendOTP(jsonBody("emailOrTelp" to emailOrTelp)).body()?.status }) {
            view?.openDialogVerifyOTP()
        }

    /**
     * Same call as verifyOTPResetPassword, with the phone number passed as emailOrTelp.
     */
    override fun FPverifyOTP(phoneNumber: String, otp: String) = verifyOTPResetPassword(phoneNumber, otp)

    override fun verifyOTPResetPassword(emailOrTelp: String, otp: String) =
        request({ api.verifyOTP(jsonBody("emailOrTelp" to emailOrTelp, "otp" to otp)).body()?.status }) {
            view?.openDialogResetPassword()
        }

    /**
     * Checked on the device before any call, empty first and then mismatch: "" and "" shows
     * "Password is empty", "abc" and "abd" shows the mismatch message, and only equal non-empty
     * values reach the server.
     */
    override fun resetPassword(userId: String, otp: String, newPassword: String, confirmPassword: String) {
        if (newPassword.isEmpty()) {
            view?.dialogError("Password is empty")
        } else if (newPassword != confirmPassword) {
            view?.dialogError("Password and Confirm Password do not match")
        } else {
            val body = jsonBody("userId" to userId, "otp" to otp, "newPassword" to newPassword, "confirmPassword" to confirmPassword)
            request({ api.resetPassword(body).body()?.status }) {
                view?.updateStatusPassword()
                view?.dialogSukses("Your password has been changed")
            }
        }
    }

    /**
     * RoomRequest serves as the session and payload envelope; Gson leaves null fields out by
     * default.
     */
    private fun body(payload: PayloadResponse, sessionModel: SessionResponse): RequestBody {
        val request = RoomRequest()
        request.session = sessionModel
        request.payload = payload
        return Gson().toJson(request).toRequestBody("application/json".toMediaTypeOrNull())
    }

    /**
     * loadingOff runs before the branch, so the dialog or next sheet appears after the spinner is
     * gone; a missing body gives a null status and takes the error path.
     */
    private fun request(call: suspend () -> StatusResponse?, onSuccess: () -> Unit) {
        view?.loadingOn()
        requests.launch(call) { status ->
            view?.loadingOff()
            if (status?.statusCode == "000") onSuccess() else view?.dialogError(failureMessage(status))
        }
    }

    override fun onDestroy() {
        // Pending work is cancelled before the view is dropped.
        requests.cancel()
        scope.cancel()
        view = null
    }
}

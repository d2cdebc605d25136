/*
 * Pairs the profile screen's presenter and view. The click listeners build a PayloadResponse and a
 * SessionResponse (user id plus UTC timestamp) and pass them with an access token to the presenter
 * calls. The view side declares dialogs, loading indicators and setters for locally stored profile
 * values.
 */
package com.garlevio.mrahotel.ui.account.updateprofile

import com.garlevio.mrahotel.BasePresenter
import com.garlevio.mrahotel.BaseView
import com.garlevio.mrahotel.model.PayloadResponse
import com.garlevio.mrahotel.model.SessionResponse

import org.json.JSONException

interface UpdateProfileContract {
    interface Presenter : BasePresenter {
        fun sendEmail(payload: PayloadResponse, accessToken: String, sessionModel: SessionResponse)
        /**
         * The address sheet also sends through this method, with name, address, birth place and
         * birth date all set in the payload.
         */
        fun doUpdateName(payload: PayloadResponse, accessToken: String, sessionModel: SessionResponse)
        fun verifyOTP(payload: PayloadResponse, accessToken: String, sessionModel: SessionResponse)
        /**
         * The phone-number sheet calls this with only phoneNumber set in the payload.
         */
        fun sendOTP(payload: PayloadResponse, accessToken: String, sessionModel: SessionResponse)
        /**
         * The password dialog calls this with only password set in the payload.
         */
        fun verifyPassword(payload: PayloadResponse, accessToken: String, sessionModel: SessionResponse)
        fun sendVerify(emailOrTelp: String)
        /**
         * Declares JSONException so that Java callers must catch or rethrow it.
         */
        @Throws(JSONException::class)
        fun FPverifyOTP(phoneNumber: String, otp: String)
        fun verifyOTPResetPassword(emailOrTelp: String, otp: String)
        fun resetPassword(userId: String, otp: String, newPassword: String, confirmPassword: String)
    }

    interface View : BaseView<Presenter> {
        fun dialogSukses(msg: String)
        /**
         * The listeners use this for their validation messages, such as a missing birth date or an
         * empty field.
         */
        fun dialogError(msg: String)
        fun loadingOn()
        fun loadingOff()

        fun showVerifyOTP()

        fun setPhoneNumberText(msg: String)

        fun onError(msg: String)

        fun showChangeEmail()
        fun updateStatusPassword()
        fun openDialogVerifyOTP()

        fun openDialogResetPassword()

        fun setLocalPhoneNumber(phoneNumber: String)

        fun setLocalEmail(email: String)

        fun setLocalName(name: String, address: String, birthplace: String, birthdate: String)
    }
}

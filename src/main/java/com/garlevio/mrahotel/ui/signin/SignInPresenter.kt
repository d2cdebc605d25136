/*
 * Drives the sign-in screens through SignInContract.View. doLogin asks checkUser whether the
 * account has a password, then branches to the password panel or to an OTP; doLoginPassword then
 * signs in. The forgotten-password path runs sendVerif, verifyOTP and resetPassword in that order,
 * carrying the userId from the OTP check into the reset. All requests share one ApiRequests, and
 * success means statusCode "000". onDestroy cancels the requests and drops the view.
 */
package com.garlevio.mrahotel.ui.signin

import com.garlevio.mrahotel.ApiRequests
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.data.api.ApiService
import com.garlevio.mrahotel.failureMessage
import com.garlevio.mrahotel.jsonBody
import com.garlevio.mrahotel.signInWithProfile

/**
 * Sign-in: an account with a password goes on to the password panel, one without gets an OTP and
 * the OTP screen; a forgotten password is replaced after an OTP check.
 */
class SignInPresenter(private var view: SignInContract.View?) : SignInContract.Presenter {
    private val api: ApiService = ApiFactory.getApiService()
    private val requests = ApiRequests()

    override fun doLogin(emailOrTelp: String) {
        view?.loadingOn()
        requests.launch({ api.checkUser(jsonBody("emailOrTelp" to emailOrTelp)) }) { response ->
            view?.loadingOff()
            val user = response?.body()
            // A null response is reported with the generic failure message; an unsuccessful
            // response or an empty body is taken as an unregistered account.
            if (response == null) {
                view?.onError(failureMessage(null))
            } else if (!response.isSuccessful || user == null) {
                view?.onError("Phone Number or Email is not registered")
            } else if (user.statusPassword == 0) {
                // BookFragment asks for a password update while statusPassword is not 0, so 0
                // means the account has one.
                view?.goToPassword()
            } else {
                // The loading indicator was just turned off; sendOTP turns it on again for the
                // second request.
                sendOTP(emailOrTelp) { view?.goVerifyOTP() }
            }
        }
    }

    override fun doLoginPassword(emailOrTelp: String, pass: String, loginType: String) {
        view?.loadingOn()
        val body = jsonBody("emailOrTelp" to emailOrTelp, "password" to pass, "loginType" to loginType)
        requests.launch({ api.signInWithProfile { loginPassword(body) } }) { reply ->
            view?.loadingOff()
            val userLogin = reply?.first
            val profile = reply?.second
            if (userLogin != null && profile != null) {
                view?.onLoginSuccess(userLogin, profile)
            } else {
                view?.onError(failureMessage(userLogin?.status))
            }
        }
    }

    override fun sendVerif(emailOrTelp: String) {
        if (emailOrTelp.isEmpty()) {
            view?.dialogError("Phone Number or Email is empty")
        } else {
            // Empty input is refused before any request; otherwise the verify panel opens once the
            // OTP is sent.
            sendOTP(emailOrTelp) { view?.showVerifyOTP() }
        }
    }

    override fun verifyOTP(phoneNumber: String, otp: String) {
        view?.loadingOn()
        requests.launch({ api.verifyOTP(jsonBody("emailOrTelp" to phoneNumber, "otp" to otp)).body() }) { reply ->
            view?.loadingOff()
            if (reply?.status?.statusCode == "000") {
                // reply is non-null here because statusCode matched, and its userId is what
                // resetPassword later sends with the OTP.
                view?.showChangePassword(reply.userId.toString())
            } else {
                view?.dialogError(failureMessage(reply?.status))
            }
        }
    }

    override fun resetPassword(userId: String, otp: String, newPassword: String, confirmPassword: String) {
        if (newPassword.isEmpty()) {
            view?.dialogError("Password is empty")
            return
        }
        // Only the new password is checked for emptiness; this mismatch check catches an empty
        // confirmation.
        if (newPassword != confirmPassword) {
            view?.dialogError("Password and Confirm Password do not match")
            return
        }
        view?.loadingOn()
        val body = jsonBody("userId" to userId, "otp" to otp, "newPassword" to newPassword, "confirmPassword" to confirmPassword)
        requests.launch({ api.resetPassword(body).body() }) { reply ->
            view?.loadingOff()
            if (reply?.status?.statusCode == "000") {
                view?.goToSignIn()
                view?.dialogSuccess("Your password has been changed, please sign in")
            } else {
                view?.dialogError(failureMessage(reply?.status))
            }
        }
    }

    /**
     * Shared by doLogin and sendVerif. onSent runs only after a "000" reply, so each caller picks
     * the next screen.
     */
    private fun sendOTP(emailOrTelp: String, onSent: () -> Unit) {
        view?.loadingOn()
        requests.launch({ api.sendOTP(jsonBody("emailOrTelp" to emailOrTelp)).body() }) { reply ->
            view?.loadingOff()
            if (reply?.status?.statusCode == "000") onSent() else view?.dialogError(failureMessage(reply?.status))
        }
    }

    override fun onDestroy() {
        requests.cancel()
        view = null
    }
}

/*
 * Drives the registration screens through RegisterContract.View in three steps:
 * doRegisterPhoneNumber sends the number, doVerifyOTP checks the code, and doCreateUser creates
 * the account. resendOTP may be called between the first two steps. Every request goes through one
 * ApiRequests, and a reply counts as success only with statusCode "000". Anything else, including
 * a null reply, is shown through failureMessage. onDestroy cancels the requests and drops the
 * view, after which the safe calls skip every view call.
 */
package com.garlevio.mrahotel.ui.register

import com.garlevio.mrahotel.ApiRequests
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.data.api.ApiService
import com.garlevio.mrahotel.failureMessage
import com.garlevio.mrahotel.jsonBody
import com.garlevio.mrahotel.signInWithProfile

/**
 * Registration: the phone number gets an OTP, the OTP is checked, then the account is created and
 * its user signed in at once.
 */
class RegisterPresenter(private var view: RegisterContract.View?) : RegisterContract.Presenter {
    private val api: ApiService = ApiFactory.getApiService()
    private val requests = ApiRequests()

    override fun doRegisterPhoneNumber(phoneNumber: String) {
        if (phoneNumber.isEmpty()) {
            view?.dialogError("Phone Number is Empty")
            return
        }
        view?.loadingOn()
        requests.launch({ api.registerPhoneNumber(jsonBody("phoneNumber" to phoneNumber)).body() }) { reply ->
            view?.loadingOff()
            // The resend timer is started here and again in resendOTP, each time an OTP has gone
            // out.
            if (reply?.status?.statusCode == "000") {
                view?.goToOTP()
                view?.runTimerResendOTP()
            } else {
                view?.dialogError(failureMessage(reply?.status))
            }
        }
    }

    override fun resendOTP(phoneNumber: String) {
        view?.loadingOn()
        requests.launch({ api.sendOTP(jsonBody("emailOrTelp" to phoneNumber)).body() }) { reply ->
            view?.loadingOff()
            if (reply?.status?.statusCode == "000") {
                view?.runTimerResendOTP()
                view?.dialogSukses("A new OTP has been sent to $phoneNumber")
            } else {
                view?.dialogError(failureMessage(reply?.status))
            }
        }
    }

    override fun doVerifyOTP(otp: String, phoneNumber: String) {
        if (otp.isEmpty()) {
            view?.dialogError("OTP is Empty")
            return
        }
        view?.loadingOn()
        requests.launch({ api.verifyOTP(jsonBody("emailOrTelp" to phoneNumber, "otp" to otp)).body() }) { reply ->
            view?.loadingOff()
            if (reply?.status?.statusCode == "000") {
                view?.goToCreateUser()
            } else {
                view?.dialogError(failureMessage(reply?.status))
            }
        }
    }

    override fun doCreateUser(phoneNumber: String, fullname: String, email: String, password: String, confirmPassword: String) {
        // The fields are checked in this order and only the first empty one is reported: name
        // "Ann", email "" and password "" gives "Email is Empty".
        val missing = listOf("Full Name" to fullname, "Email" to email, "Password" to password)
            .firstOrNull { it.second.isEmpty() }
        if (missing != null) {
            view?.dialogError("${missing.first} is Empty")
            return
        }
        // An empty confirmPassword is caught here, since password is already known to be
        // non-empty.
        if (password != confirmPassword) {
            view?.dialogError("Password and Confirm Password do not match")
            return
        }
        view?.hideSoftKeyboard()
        view?.loadingOn()
        val body = jsonBody(
            "phoneNumber" to phoneNumber, "name" to fullname, "email" to email,
            "password" to password, "confirmPassword" to confirmPassword
        )
        requests.launch({ api.signInWithProfile { createUser(body) } }) { reply ->
            view?.loadingOff()
            val userLogin = reply?.first
            val profile = reply?.second
            // Both the login and the profile are needed. With either missing, the error comes from
            // the login's status, or from failureMessage(null) when there is no login.
            if (userLogin != null && profile != null) {
                view?.autoLogin(userLogin, profile)
            } else {
                view?.dialogError(failureMessage(userLogin?.status))
            }
        }
    }

    override fun onDestroy() {
        requests.cancel()
        view = null
    }
}

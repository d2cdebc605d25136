/*
 * Defines the contract between the registration screen and its presenter: the View supplies
 * loading and dialog feedback, navigation between the phone, OTP and user-creation steps, and
 * getters for the typed fields, while the Presenter receives those values as plain strings.
 */
package com.garlevio.mrahotel.ui.register

import com.garlevio.mrahotel.BasePresenter
import com.garlevio.mrahotel.BaseView
import com.garlevio.mrahotel.model.login.MyProfileResponse
import com.garlevio.mrahotel.model.login.UserLoginResponse

interface RegisterContract {
    interface View : BaseView<Presenter>{

        fun loadingOn()
        fun loadingOff()
        fun dialogSukses(msg: String)
        fun dialogError(msg: String)

        fun goToCreateUser()
        fun goToOTP()
        fun goSignIn()
        fun autoLogin(userlogin: UserLoginResponse, profile: MyProfileResponse)
        fun hideSoftKeyboard()
        fun runTimerResendOTP()

        fun getPhoneNumber(): String
        fun getFullname(): String
        fun getEmail(): String
        fun getPassword(): String
        fun getConfirmPassword(): String
        fun getOTP(): String
        fun onError(msg: String)
    }
    /**
     * Presenter methods take every value as an argument instead of reading the View getters, so
     * callers must pass the field text explicitly.
     */
    interface Presenter : BasePresenter {
        fun doRegisterPhoneNumber(phoneNumber: String)
        fun doCreateUser(phoneNumber: String, fullname: String, email: String, password : String, confirmPassword: String)
        fun resendOTP(phoneNumber: String)
        fun doVerifyOTP(otp: String, phoneNumber: String)
    }
}

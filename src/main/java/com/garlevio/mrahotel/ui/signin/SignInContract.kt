/*
 * Declares a sign-in contract that pairs a view with a presenter. The presenter takes login, OTP
 * and password-reset requests. The view shows loading, errors, dialogs and navigation, and
 * supplies the entered email and password.
 */
package com.garlevio.mrahotel.ui.signin

import com.garlevio.mrahotel.BasePresenter
import com.garlevio.mrahotel.BaseView
import com.garlevio.mrahotel.model.login.MyProfileResponse
import com.garlevio.mrahotel.model.login.UserLoginResponse

public interface SignInContract {

    public interface View : BaseView<Presenter> {

        public fun loadingOn()

        public fun loadingOff()

        public fun hideSoftKeyboard()

        public fun onError(msg:String)

        /**
         * Delivers the login result together with the profile data in a single callback.
         */
        public fun onLoginSuccess(userLogin: UserLoginResponse, dataProfile: MyProfileResponse)

        /**
         * The userId passed here is the same kind of value that resetPassword expects as its first
         * argument.
         */
        public fun showChangePassword(userId:String)
        public fun showVerifyOTP()
        public fun goVerifyOTP()

        public fun goToSignIn()

        public fun goToPassword()

        public fun dialogError(msg:String)

        public fun dialogSuccess(msg:String)

        public fun getEmail() : String

        public fun getPassword() : String
    }


    public interface Presenter : BasePresenter {
        public fun doLogin(emailOrTelp: String)
        public fun doLoginPassword(emailOrTelp: String,pass:String,loginType:String)
        public fun sendVerif(emailOrTelp: String)
        /**
         * Takes a phone number, whereas sendVerif accepts either an email or a phone number.
         */
        public fun verifyOTP(phoneNumber: String,otp:String)
        public fun resetPassword(userId:String,otp:String,newPassword:String,confirmPassword:String)
    }

}

package com.garlevio.mrahotel.ui.signin

import android.content.Context
import com.garlevio.mrahotel.model.login.MyProfileResponse
import com.garlevio.mrahotel.model.login.UserLoginResponse

/**
 * Stores a sign-in under the same "userLogin" and "myProfile" keys as SignInActivity.onLoginSuccess,
 * the keys the other screens read to know who is signed in.
 */
fun storeLogin(context: Context, userLogin: UserLoginResponse, myProfile: MyProfileResponse) {
    context.getSharedPreferences("userLogin", Context.MODE_PRIVATE).edit()
        .putString("userId", userLogin.userId)
        .putString("accessToken", userLogin.accessToken)
        .putString("expired", userLogin.expired)
        .commit()
    context.getSharedPreferences("myProfile", Context.MODE_PRIVATE).edit()
        .putString("userId", myProfile.userId)
        .putString("name", myProfile.name)
        .putString("email", myProfile.email)
        .putString("statusEmail", myProfile.statusEmail)
        .putString("phoneNumber", myProfile.phoneNumber)
        .putString("statusPhoneNumber", myProfile.statusPhoneNumber)
        .putString("address", myProfile.address)
        .putString("birthdayPlace", myProfile.birthdayPlace)
        .putString("birthdayDate", myProfile.birthdayDate)
        .commit()
}

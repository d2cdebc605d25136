// Stand-in for the Facebook SDK's AccessToken: the log-in of one Facebook account. There is no Facebook here, so the
// token itself carries what Facebook would tell about the account (its name and e-mail address). The account signed in
// to Facebook on this device is currentAccessToken, set by whoever runs the app (a test, the launcher); the stand-in
// LoginButton logs it in.
package com.facebook

class AccessToken(val userId: String, val name: String, val email: String?) {
    companion object {
        @JvmStatic
        var currentAccessToken: AccessToken? = null
    }
}

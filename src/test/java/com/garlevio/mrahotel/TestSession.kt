package com.garlevio.mrahotel

import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.ui.signin.storeLogin
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment

/**
 * Signs a user of the stand-in server's seed in for a test whose job starts signed in: the app's own
 * password sign-in and profile calls, stored under the keys the screens read.
 */
fun signIn(emailOrTelp: String = "081234567890", password: String = "rahasia123") {
    StandInServer.url
    val (login, profile) = runBlocking {
        ApiFactory.apiService.signInWithProfile {
            loginPassword(jsonBody("emailOrTelp" to emailOrTelp, "password" to password, "loginType" to "telp"))
        }
    }
    storeLogin(RuntimeEnvironment.getApplication(), login!!, profile!!)
}

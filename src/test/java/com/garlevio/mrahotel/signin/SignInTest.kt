/*
 * Drives the sign-in screen under Robolectric against the server at StandInServer.url. It covers
 * password sign-in by e-mail or phone, OTP sign-in, a forgotten-password reset, and Google and
 * Facebook sign-in. Each case builds a fresh SignInActivity, types and clicks through the Activity
 * extensions, then polls with idleUntil until the expected text shows in visibleTexts or in the
 * latest dialog's message. Success is checked by homeGreets, which takes the MainActivity the flow
 * starts and waits for the account's name on it. The Google and Facebook cases set useApi or
 * AccessToken.currentAccessToken before the click, so that order must be kept.
 */
package com.garlevio.mrahotel.signin

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.facebook.AccessToken
import com.garlevio.mrahotel.MainActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.StandInServer
import com.garlevio.mrahotel.apiAt
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.data.api.ApiService
import com.garlevio.mrahotel.idleUntil
import com.garlevio.mrahotel.next
import com.garlevio.mrahotel.nextOtp
import com.garlevio.mrahotel.otpCount
import com.garlevio.mrahotel.registeredUser
import com.garlevio.mrahotel.ui.signin.SignInVerifyOTPActivity
import com.garlevio.mrahotel.useApi
import com.garlevio.mrahotel.visibleTexts
import com.google.android.gms.auth.api.signin.GoogleSignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Sign-in by password, by OTP, with a forgotten password, and with Google or Facebook, each ending on home. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Before
    fun server() {
        // The value is discarded; the read only makes sure the property's initialisation has run
        // before any screen or API call in the case.
        StandInServer.url
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views are laid
     * out and clickable when this returns.
     */
    private fun signInScreen() = Robolectric.buildActivity(SignInActivity::class.java).setup().get()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.click(id: Int) = findViewById<Button>(id).performClick()

    /**
     * Returns null when no dialog was ever shown, when the latest one is dismissed, or when it has
     * no message view. Callers compare it inside idleUntil, so null just means keep waiting.
     */
    private fun dialogMessage(): String? {
        val dialog = ShadowDialog.getLatestDialog() ?: return null
        return if (dialog.isShowing) dialog.findViewById<TextView>(android.R.id.message)?.text?.toString() else null
    }

    /** Answers the Google sign-in the screen asks for with a new account of that name. */
    private fun Activity.signInWithGoogle(name: String) {
        findViewById<android.view.View>(R.id.loginGmail).performClick()
        // The click must have started the account chooser for a result, or this is null and the
        // receiveResult below fails.
        val chooser = shadowOf(this).nextStartedActivityForResult
        // Robolectric records a start-for-result in both queues, so this drains the same start
        // from the plain queue and later next calls see only activities started after sign-in.
        shadowOf(this).nextStartedActivity
        // nanoTime in the address makes every run's account new to the server.
        val account = Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, "gina${System.nanoTime()}@example.com")
            .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, name)
        // Delivers RESULT_OK with the account extras to the activity's onActivityResult, matched
        // to the chooser's request by its intent.
        shadowOf(this).receiveResult(chooser.intent, Activity.RESULT_OK, account)
    }

    /** Waits for the sign-in to open home, then opens it and waits for its greeting. */
    private fun homeGreets(from: Activity, name: String) {
        val main = next<MainActivity>(from, 20)
        // The name comes from the server's profile, so it shows the session reached home and not
        // just that MainActivity opened.
        assertTrue(idleUntil { name in visibleTexts(main) })
    }

    @Test
    fun passwordSignInByPhoneOrEmailSaysWhatIsWrong() {
        val screen = signInScreen()
        screen.click(R.id.btnSignIn)
        // With both fields empty, the first click stops at the empty check.
        assertTrue(idleUntil { "Phone Number or Email is empty" in visibleTexts(screen) })

        screen.type(R.id.txtInputEmail, "budi@example.com")
        screen.click(R.id.btnSignIn)
        // Either the link text or the now shown send button proves the password step opened for
        // this e-mail.
        assertTrue(idleUntil { "Forgot Password?" in visibleTexts(screen) || screen.findViewById<Button>(R.id.btnSendPassword).isShown })
        screen.click(R.id.btnSendPassword)
        assertTrue(idleUntil { "Password is empty" in visibleTexts(screen) })
        screen.type(R.id.txtPassword, "salah")
        screen.click(R.id.btnSendPassword)
        // A non-empty but wrong password gets the wrong-password message.
        assertTrue(idleUntil { "Wrong password" in visibleTexts(screen) })

        // A second screen starts the phone path from an empty form, not from the e-mail typed
        // above.
        val byPhone = signInScreen()
        byPhone.type(R.id.txtInputEmail, "081234567890")
        byPhone.click(R.id.btnSignIn)
        assertTrue(idleUntil { byPhone.findViewById<Button>(R.id.btnSendPassword).isShown })
        byPhone.type(R.id.txtPassword, "rahasia123")
        byPhone.click(R.id.btnSendPassword)
        homeGreets(byPhone, "Budi Santoso")
    }

    @Test
    fun otpSignInForAnAccountWithoutPassword() {
        val screen = signInScreen()
        // Taken before the click and passed to nextOtp, so the code read below is the one this
        // sign-in sends.
        val sent = otpCount("081298765432")
        screen.type(R.id.txtInputEmail, "081298765432")
        // This number has no password, so Sign In opens the OTP screen instead of the password
        // field.
        screen.click(R.id.btnSignIn)
        val otpScreen = next<SignInVerifyOTPActivity>(screen, 20)
        assertTrue("Enter the OTP sent to 081298765432" in visibleTexts(otpScreen))
        val otp = nextOtp("081298765432", sent)
        // Always differs from the real code: 111111 when the real one is 000000, otherwise 000000.
        otpScreen.type(R.id.txtOTP, if (otp == "000000") "111111" else "000000")
        otpScreen.click(R.id.btnVerify)
        // A wrong code leaves the OTP screen open under a dialog, so the same screen takes the
        // right code next.
        assertTrue(idleUntil { dialogMessage() == "Invalid OTP code" })
        otpScreen.type(R.id.txtOTP, otp)
        otpScreen.click(R.id.btnVerify)
        homeGreets(otpScreen, "Sari Dewi")
    }

    @Test
    fun forgottenPasswordIsReplacedAfterTheOtpThenSignsIn() {
        // Returns the phone number of a new account with this name and password, so changing its
        // password touches no other case's account.
        val phone = registeredUser("0857", "Lupa Sandi", "pertama1")
        val screen = signInScreen()
        screen.findViewById<TextView>(R.id.txtForgetPassword).performClick()
        screen.type(R.id.txtInputEmailFP, phone)
        screen.click(R.id.btnSendForgotPassword)
        // The OTP dialog is found by its txtOTP field; until the reply arrives the latest dialog
        // may be another one.
        assertTrue(idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<EditText>(R.id.txtOTP) != null })
        val otpDialog = ShadowDialog.getLatestDialog() as AlertDialog
        otpDialog.findViewById<EditText>(R.id.txtOTP)!!.setText(nextOtp(phone, 1))
        otpDialog.findViewById<Button>(R.id.btnVerify)!!.performClick()
        // The reset dialog is told apart from the OTP dialog by its confirm field.
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.txtConfirmPassword) != null })
        val resetDialog = ShadowDialog.getLatestDialog() as AlertDialog
        resetDialog.findViewById<EditText>(R.id.txtPassword)!!.setText("kedua222")
        resetDialog.findViewById<EditText>(R.id.txtConfirmPassword)!!.setText("kedua222")
        // Both fields hold the same new password, so the match check passes and the change is
        // sent.
        resetDialog.findViewById<Button>(R.id.btnVerify)!!.performClick()
        assertTrue(idleUntil { dialogMessage() == "Your password has been changed, please sign in" })

        // Signing in again on the same screen with the new password proves the server kept it.
        screen.type(R.id.txtInputEmail, phone)
        screen.click(R.id.btnSignIn)
        assertTrue(idleUntil { screen.findViewById<Button>(R.id.btnSendPassword).isShown })
        screen.type(R.id.txtPassword, "kedua222")
        screen.click(R.id.btnSendPassword)
        homeGreets(screen, "Lupa Sandi")
    }

    @Test
    fun googleSignInReachesTheServerAndHome() {
        val screen = signInScreen()
        // The launch intent's component must resolve to SignInActivity itself.
        assertEquals(SignInActivity::class.java.name, SignInActivity.getLaunchIntent(screen).component!!.className)
        screen.signInWithGoogle("Gina Google")
        homeGreets(screen, "Gina Google")

        // A profile without phone number, address or birthday still signs in.
        val real = ApiFactory.apiService
        val partial = signInScreen()
        // Delegation to the real service keeps every call unchanged except myProfile.
        partial.useApi(object : ApiService by real {
            override suspend fun myProfile(authorization: String) = real.myProfile(authorization).also {
                // Nulls four fields of the real reply before the screen reads them; a null body
                // would throw at the !!.
                it.body()!!.apply { phoneNumber = null; address = null; birthdayPlace = null; birthdayDate = null }
            }
        })
        partial.signInWithGoogle("Gita Sebagian")
        homeGreets(partial, "Gita Sebagian")
    }

    @Test
    fun facebookSignInReachesTheServerAndHomeOrSaysWhyNot() {
        // The screen reads currentAccessToken when loginFb is clicked. Here its e-mail argument is
        // null, which must give the no-valid-e-mail message.
        AccessToken.currentAccessToken = AccessToken("fb-no-mail", "Tanpa Surel", null)
        val refused = signInScreen()
        refused.click(R.id.loginFb)
        assertTrue(idleUntil { dialogMessage() == "The account gives no valid e-mail address" })

        // A unique address per run, so this Facebook account is new to the server.
        AccessToken.currentAccessToken = AccessToken("fb1", "Fajar Facebook", "fajar${System.nanoTime()}@example.com")
        // No network, or a server reply without the error list: the screen says so.
        for (url in listOf("http://no-such-host.invalid/", StandInServer.url + "closed/")) {
            // Each URL gets its own screen with apiAt(url) swapped in before the click.
            val failed = signInScreen().apply { useApi(apiAt(url)) }
            failed.click(R.id.loginFb)
            // The URL is the assertion message, so a failure names which of the two cases broke.
            assertTrue(url, idleUntil { dialogMessage() == "Error External API, Please try again!" })
            // Dismissing makes dialogMessage return null, so the next pass cannot match this
            // dialog.
            ShadowDialog.getLatestDialog().dismiss()
        }

        val screen = signInScreen()
        screen.click(R.id.loginFb)
        // With the default API and a token that has an address, sign-in reaches home.
        homeGreets(screen, "Fajar Facebook")
    }
}

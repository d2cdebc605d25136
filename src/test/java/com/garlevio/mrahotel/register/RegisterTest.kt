/*
 * Walks RegisterActivity through its whole flow against the shared server. The steps are a phone
 * number already in use, a fresh number with its OTP and a resend, a wrong OTP, mismatched
 * passwords, and then home showing the new name. OTPs are read from the server's console through
 * nextOtp, which waits for the given count of earlier OTP lines to be passed. Each error dialog is
 * matched by its message and then dismissed, so the next check cannot match a stale dialog.
 */
package com.garlevio.mrahotel.register

import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.garlevio.mrahotel.MainActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.StandInServer
import com.garlevio.mrahotel.freshPhone
import com.garlevio.mrahotel.idleUntil
import com.garlevio.mrahotel.next
import com.garlevio.mrahotel.nextOtp
import com.garlevio.mrahotel.visibleTexts
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Registration: the phone number, its OTP (and a resent one), the account's details, then home signed in. */
@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    /**
     * Both helpers look views up by id on the screen, and click takes any TextView, so it covers
     * the buttons and the resend text alike.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.click(id: Int) = findViewById<TextView>(id).performClick()

    /**
     * The message is read from the dialog's android.R.id.message view. The null-safe chain makes
     * the check false while no dialog is showing.
     */
    private fun dialogSays(message: String) = idleUntil {
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            ?.findViewById<TextView>(android.R.id.message)?.text?.toString() == message
    }

    private fun dismissDialog() = ShadowDialog.getLatestDialog()?.dismiss()

    @Test
    fun registerWithPhoneOtpAndDetailsThenHomeGreetsTheNewUser() {
        StandInServer.url
        val phone = freshPhone("0859")
        val screen = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // This is the seed user's number, the same one signIn uses, so the server refuses to
        // register it again.
        screen.type(R.id.txtInputPhoneNumber, "081234567890")
        screen.click(R.id.btnRegister)
        assertTrue(dialogSays("This phone number is already registered, please sign in"))
        dismissDialog()

        screen.type(R.id.txtInputPhoneNumber, phone)
        screen.click(R.id.btnRegister)
        assertTrue(idleUntil { screen.findViewById<Button>(R.id.btnVerifyOTP).isShown })
        val firstOtp = nextOtp(phone)
        val resend = screen.findViewById<TextView>(R.id.txtResendOTP)
        assertFalse(resend.isEnabled)
        // Sixty-one seconds of looper time must pass before resending is allowed. The advance runs
        // the screen's countdown without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(resend.isEnabled)
        resend.performClick()
        assertTrue(dialogSays("A new OTP has been sent to $phone"))
        dismissDialog()
        // The 1 makes the call wait for the second OTP line, so the resent code is read and not
        // the first one again.
        val otp = nextOtp(phone, 1)
        // The wrong-code check runs only when the two codes differ. If they were equal, the first
        // code would still be valid.
        if (otp != firstOtp) {
            screen.type(R.id.txtOTP, firstOtp)
            screen.click(R.id.btnVerifyOTP)
            assertTrue(dialogSays("Invalid OTP code"))
            dismissDialog()
        }
        screen.type(R.id.txtOTP, otp)
        screen.click(R.id.btnVerifyOTP)
        assertTrue(idleUntil { screen.findViewById<Button>(R.id.btnCreateUser).isShown })

        screen.type(R.id.txtInputFullname, "Rina Baru")
        screen.type(R.id.txtInputEmail, "$phone@example.com")
        screen.type(R.id.txtPassword, "rahasia1")
        // The confirmation differs on purpose, so the screen must refuse before any account is
        // created.
        screen.type(R.id.txtConfirmPassword, "rahasia2")
        screen.click(R.id.btnCreateUser)
        assertTrue(dialogSays("Password and Confirm Password do not match"))
        dismissDialog()
        screen.type(R.id.txtConfirmPassword, "rahasia1")
        screen.click(R.id.btnCreateUser)
        val main = next<MainActivity>(screen, 20)
        assertTrue(idleUntil { "Rina Baru" in visibleTexts(main) })
    }
}

/*
 * Checks the account tab of MainActivity and the profile editor it opens, for a user registered
 * and signed in before every case. Every edit goes through a dialog, and the type, click and
 * message helpers all act on ShadowDialog's latest dialog. Each step must therefore wait until the
 * intended dialog is the latest before typing. Changes are confirmed through the myProfile shared
 * preferences or a dialog message, then by reopening the editor, then by signing in through the
 * API and comparing the server's profile with the screen. The member benefits case checks only
 * opening that screen and leaving it.
 */
package com.garlevio.mrahotel.ui.account

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garlevio.mrahotel.MainActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.StandInServer
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.idleUntil
import com.garlevio.mrahotel.jsonBody
import com.garlevio.mrahotel.nextOtp
import com.garlevio.mrahotel.registeredUser
import com.garlevio.mrahotel.signIn
import com.garlevio.mrahotel.signInWithProfile
import com.garlevio.mrahotel.ui.account.memberbenefits.MemberBenefitsActivity
import com.garlevio.mrahotel.ui.account.updateprofile.UpdateProfileActivity
import com.garlevio.mrahotel.visibleTexts
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The account page of a signed-in user: the profile screen, each change kept by the server, and the member benefits. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Set before each case; the e-mail and phone edits build their new values from it.
     */
    private lateinit var phone: String
    /**
     * A getter, so each use reads ApiFactory.apiService at that moment.
     */
    private val api get() = ApiFactory.apiService

    @Before
    fun freshUserSignedIn() {
        // Read first, so its initialisation has run before registeredUser and signIn call the
        // server.
        StandInServer.url
        phone = registeredUser("0856", "Andi Akun", "rahasia1")
        // Leaves the app signed in as the new account before any screen is built.
        signIn(phone, "rahasia1")
    }

    private fun accountPage(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selecting the item switches tabs; idling the main looper lets the fragment and its views
        // settle before the page is read.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigationAccount
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /**
     * Declared non-null, so a dialog must already have been shown when this is called.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun type(id: Int, text: String) = dialog().findViewById<EditText>(id).setText(text)

    private fun click(id: Int) = dialog().findViewById<View>(id).performClick()

    /**
     * Null once the latest dialog is dismissed or has no message view, which keeps says waiting
     * rather than reading a closed dialog.
     */
    private fun message() = dialog().takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Waits for the message, then closes its dialog. */
    private fun says(text: String) {
        assertTrue(text, idleUntil { message() == text })
        // Closing it makes sure the next step reads a new dialog, not this message.
        dialog().dismiss()
    }

    @Test
    fun eachProfileChangeIsKeptByTheServerAndShownAgain() {
        val main = accountPage()
        // The signed-in account's name shows on the page beside both buttons.
        assertTrue(visibleTexts(main).containsAll(listOf("Andi Akun", "Update Profile", "Member Benefits")))
        main.findViewById<View>(R.id.btnUpdateProfile).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(UpdateProfileActivity::class.java.name, intent.component!!.className)
        // Robolectric only records started activities, so the editor is built from the recorded
        // intent.
        val screen = Robolectric.buildActivity(UpdateProfileActivity::class.java, intent).setup().get()
        // Never set: birth date, birth place and address say so, and the name waits for a birth date.
        assertEquals(listOf("It's empty", "It's empty", "It's empty"), listOf(R.id.txtBirthDate, R.id.txtBirthPlace, R.id.txtAddress)
            .map { screen.findViewById<TextView>(it).text.toString() })
        // Editing the name is refused while no birth date is set.
        screen.findViewById<View>(R.id.btnEditName).performClick()
        says("Sorry, please setting your birth date first")

        screen.findViewById<View>(R.id.btnEditBirthDate).performClick()
        (dialog() as DatePickerDialog).apply { updateDate(1995, 2, 5) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // updateDate takes a zero-based month, so (1995, 2, 5) is 5 March 1995. The wait ends when
        // the saving text is gone and the date is stored in myProfile.
        assertTrue(idleUntil { "Updating..." !in visibleTexts(screen) && screen.getSharedPreferences("myProfile", 0).getString("birthdayDate", "") != "" })

        screen.findViewById<View>(R.id.btnEditName).performClick()
        type(R.id.txtInputNama, "")
        click(R.id.btnSaveName)
        // An empty name is refused with a dialog before anything is sent.
        says("Name is Empty")
        screen.findViewById<View>(R.id.btnEditName).performClick()
        type(R.id.txtInputNama, "Andi Berubah")
        click(R.id.btnSaveName)
        // Waits for the stored name; the reopen and server checks at the end confirm it.
        idleUntil { screen.getSharedPreferences("myProfile", 0).getString("name", "") == "Andi Berubah" }

        screen.findViewById<View>(R.id.btnEditAddress).performClick()
        type(R.id.txtInputAddress, "Jl. Melati 7")
        click(R.id.btnSaveAddress)
        idleUntil { screen.getSharedPreferences("myProfile", 0).getString("address", "") == "Jl. Melati 7" }

        screen.findViewById<View>(R.id.btnEditBirthPlace).performClick()
        type(R.id.txtInputBirthPlace, "Surabaya")
        click(R.id.btnSaveBirthPlace)
        idleUntil { screen.getSharedPreferences("myProfile", 0).getString("birthdayPlace", "") == "Surabaya" }

        screen.findViewById<View>(R.id.btnEditEmail).performClick()
        type(R.id.txtPassword, "salah123")
        click(R.id.btnVerify)
        // The e-mail change first asks for the current password. A wrong one ends that flow, so
        // the edit button is clicked again.
        says("Wrong password")
        screen.findViewById<View>(R.id.btnEditEmail).performClick()
        type(R.id.txtPassword, "rahasia1")
        click(R.id.btnVerify)
        // Waiting for the save button keeps type from writing into the password dialog, which may
        // still be the latest.
        assertTrue(idleUntil { dialog().isShowing && dialog().findViewById<View>(R.id.btnSaveEmail) != null })
        // The phone number in the address makes it unique to this account.
        type(R.id.txtInputEmail, "baru$phone@example.com")
        click(R.id.btnSaveEmail)
        says("Your email has been changed")

        // Swaps the four-digit prefix, e.g. 08561234567 becomes 08551234567, so the new number
        // differs from the current one.
        val newPhone = "0855" + phone.substring(4)
        screen.findViewById<View>(R.id.btnEditPhoneNumber).performClick()
        type(R.id.txtInputPhoneNumber, newPhone)
        click(R.id.btnSavePhoneNumber)
        assertTrue(idleUntil { dialog().isShowing && dialog().findViewById<View>(R.id.txtOTP) != null })
        // The code is sent to the new number, so it is read for newPhone.
        type(R.id.txtOTP, nextOtp(newPhone))
        click(R.id.btnVerify)
        says("Your phone number has been changed")

        screen.findViewById<View>(R.id.btnChangePassword).performClick()
        // Starting the password change from the new number also shows the phone change took
        // effect.
        type(R.id.txtEmailOrPhoneNumber, newPhone)
        click(R.id.btnVerify)
        assertTrue(idleUntil { dialog().isShowing && dialog().findViewById<View>(R.id.txtOTPPassword) != null })
        type(R.id.txtOTPPassword, nextOtp(newPhone, 1))
        click(R.id.btnVerifyPassword)
        assertTrue(idleUntil { dialog().isShowing && dialog().findViewById<View>(R.id.txtConfirmPassword) != null })
        type(R.id.txtPassword, "gantiBaru9")
        type(R.id.txtConfirmPassword, "gantiBaru9")
        click(R.id.btnVerify)
        says("Your password has been changed")

        // A newly built editor must show every changed value.
        val reopened = Robolectric.buildActivity(UpdateProfileActivity::class.java).setup().get()
        val shown = listOf("Andi Berubah", "Jl. Melati 7", "Surabaya", "baru$phone@example.com", newPhone)
        // The shown texts are the failure message, so a miss reports what was on screen.
        assertTrue(visibleTexts(reopened).toString(), visibleTexts(reopened).containsAll(shown))
        val (login, profile) = runBlocking {
            // Logging in through the API with the new phone and new password proves both changes;
            // the pair is the login reply and the profile fetched after it.
            api.signInWithProfile { loginPassword(jsonBody("emailOrTelp" to newPhone, "password" to "gantiBaru9")) }
        }
        // A successful login must carry status code 000.
        assertEquals("000", login?.status?.statusCode)
        // The server's profile must equal the five shown values plus the birth date exactly as the
        // editor displays it, so the display format and the stored one must agree.
        assertEquals(shown + reopened.findViewById<TextView>(R.id.txtBirthDate).text.toString(),
            listOf(profile!!.name, profile.address, profile.birthdayPlace, profile.email, profile.phoneNumber, profile.birthdayDate))
    }

    @Test
    fun memberBenefitsOpenFromTheAccountPage() {
        val main = accountPage()
        main.findViewById<View>(R.id.btnMemberBenefits).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(MemberBenefitsActivity::class.java.name, intent.component!!.className)
        val benefits = Robolectric.buildActivity(MemberBenefitsActivity::class.java, intent).setup().get()
        assertTrue("Member Benefits" in visibleTexts(benefits))
        // The back button must finish the benefits screen.
        benefits.findViewById<View>(R.id.btnBackMemberBenefits).performClick()
        assertTrue(benefits.isFinishing)
    }
}

/*
 * Checks the Book tab of MainActivity against the shared server. The tests cover the hotel picker,
 * the check-in and check-out pickers and Reserve into RoomActivity. They also cover the points
 * dialog, the password banner, the unread chat badge and the clearing of an expired session. Most
 * tests start from BookingSteps.home, which waits until the tab shows a hotel name, and read the
 * results from views or from SharedPreferences files. Tests that change the server's state,
 * through test/chat or staff/reply, do so over plain HTTP. A test that closes the chat reopens it
 * in a finally block, because every test in the run shares one server.
 */
package com.garlevio.mrahotel.book

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.garlevio.mrahotel.MainActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.StandInServer
import com.garlevio.mrahotel.book.BookingSteps.home
import com.garlevio.mrahotel.book.BookingSteps.reserve
import com.garlevio.mrahotel.idleUntil
import com.garlevio.mrahotel.jsonBody
import com.garlevio.mrahotel.serverPost
import com.garlevio.mrahotel.started
import com.garlevio.mrahotel.ui.chat.socketIO.ChatSocketIOActivity
import com.garlevio.mrahotel.signIn
import com.garlevio.mrahotel.staffReply
import com.garlevio.mrahotel.signin.SignInActivity
import com.garlevio.mrahotel.ui.account.updateprofile.UpdateProfileActivity
import com.garlevio.mrahotel.ui.book.room.RoomActivity
import com.garlevio.mrahotel.visibleTexts
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** The Book tab of the home screen: hotel and dates to Reserve, points, the password banner, badges, session expiry. */
@RunWith(RobolectricTestRunner::class)
class BookTabTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every date is counted from today, so the picked days stay valid whenever the tests run.
     */
    private val today = LocalDate.now()

    /**
     * DatePickerDialog counts months from zero, so a date in March is set as month 2. The positive
     * button fires the date listener, and the idle lets the tab's posted updates run before the
     * assertions.
     */
    private fun pickDate(date: LocalDate) {
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The pattern gives the day without a leading zero, the month's short name in the default
     * locale and the four-digit year. These are the texts RoomActivity shows.
     */
    private fun shown(date: LocalDate) = date.format(DateTimeFormatter.ofPattern("d MMM yyyy"))

    /**
     * The "room" preferences file is where the tab keeps the chosen check-out under endDate.
     */
    private fun roomPrefs() = app.getSharedPreferences("room", Context.MODE_PRIVATE)

    @Test
    fun theHotelListArrivingAfterTheBookTabWasLeftIsStillKept() {
        val main = home()
        val book = main.supportFragmentManager.fragments.filterIsInstance<BookFragment>().single()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigationAccount
        shadowOf(Looper.getMainLooper()).idle()
        val promotion = app.getSharedPreferences("Promotion", Context.MODE_PRIVATE)
        // The key is cleared first, so the wait below can only succeed on a fresh write by the
        // late reply, never on a leftover value.
        promotion.edit().clear().commit()
        // The tab's request, answered now that the tab is gone.
        book.getListHotel()
        // The reply still stores the hotel's apiKey, and the screen goes on showing the Account
        // tab.
        assertTrue(idleUntil { promotion.getString("apiKey", null) == "key-jakarta" })
        assertTrue(visibleTexts(main).contains("Sign In"))
    }

    @Test
    fun anEmptyHotelListOffersNoHotel() {
        val main = home()
        val book = main.supportFragmentManager.fragments.filterIsInstance<BookFragment>().single()
        val promotion = app.getSharedPreferences("Promotion", Context.MODE_PRIVATE)
        promotion.edit().clear().commit()
        // While the chat is closed the server lists no hotel for it.
        serverPost("test/chat", JSONObject().put("open", false))
        try {
            GlobalScope.launch(Dispatchers.IO) {
                // The call runs in an IO coroutine, off the main thread, while the main looper
                // keeps idling in idleUntil.
                book.getListHotel(jsonBody("payload" to JSONObject().put("chat", "true")))
            }
            // With an empty list the test only waits for the key to be written at all, not for a
            // given value.
            assertTrue(idleUntil { promotion.contains("apiKey") })
        } finally {
            serverPost("test/chat", JSONObject().put("open", true))
        }
        main.findViewById<View>(R.id.llHotelList).performClick()
        assertEquals(0, ShadowPopupMenu.getLatestPopupMenu().menu.size())
    }

    @Test
    fun reserveSearchesTheChosenHotelAndDates() {
        val main = home()
        main.findViewById<View>(R.id.llHotelList).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Item 1 of the hotel popup is the Bali resort, as the next line asserts; item 0 is the
        // first hotel.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(1))
        assertEquals("Mra Resort Bali", main.findViewById<TextView>(R.id.txtHotelName).text.toString())

        val checkIn = today.plusDays(1)
        val checkOut = today.plusDays(3)
        main.findViewById<View>(R.id.rlStartDate).performClick()
        // The check-in dialog is kept so the code can tell whether picking a date opened a second
        // dialog.
        val checkInDialog = ShadowDialog.getLatestDialog()
        pickDate(checkIn)
        // A December check-in opens the check-out picker at once; otherwise the user taps Check Out.
        if (ShadowDialog.getLatestDialog() === checkInDialog) main.findViewById<View>(R.id.rlEndDateButton).performClick()
        pickDate(checkOut)
        val weekdays = app.resources.getStringArray(R.array.dayOfWeek)
        val endLabel = main.findViewById<TextView>(R.id.btnEndDate2)
        assertTrue(endLabel.isShown)
        // dayOfWeek.value runs from 1 for Monday to 7 for Sunday, and the modulo turns Sunday into
        // 0. The dayOfWeek array is therefore read as starting on Sunday: a Wednesday gives index
        // 3 and a Sunday index 0. The label is that name, a newline, then the day of the month.
        assertEquals(weekdays[checkOut.dayOfWeek.value % 7] + "\n" + checkOut.dayOfMonth, endLabel.text.toString())

        val room = reserve(main)
        assertEquals("Mra Resort Bali", room.findViewById<TextView>(R.id.txtHotelName).text.toString())
        assertEquals(shown(checkIn), room.findViewById<TextView>(R.id.txtStartDate).text.toString())
        assertEquals(shown(checkOut), room.findViewById<TextView>(R.id.txtEndDate).text.toString())
        assertTrue(idleUntil { visibleTexts(room).contains("Garden Villa") })
    }

    @Test
    fun checkOutPickedAloneIsKeptFromTodayOn() {
        val main = home()
        val checkOut = today.plusDays(4)
        main.findViewById<View>(R.id.rlEndDateButton).performClick()
        pickDate(checkOut)
        // LocalDate.toString stores the date in ISO form, year-month-day.
        assertEquals(checkOut.toString(), roomPrefs().getString("endDate", null))

        // With only a check-out chosen, Reserve searches from today and uses the first hotel of
        // the list.
        val room = reserve(main)
        assertEquals(shown(today), room.findViewById<TextView>(R.id.txtStartDate).text.toString())
        assertEquals(shown(checkOut), room.findViewById<TextView>(R.id.txtEndDate).text.toString())
        assertEquals("Mra Hotel Jakarta", room.findViewById<TextView>(R.id.txtHotelName).text.toString())
    }

    @Test
    fun reserveBeforeTheTabHasAHotelSearchesTheFirstOne() {
        val main = home()
        val book = main.supportFragmentManager.fragments.filterIsInstance<BookFragment>().single()
        // As before the tab's hotel list is back.
        book.apiKeyHotel = ""
        book.IdHotel = ""
        book.namaHotel = ""
        val room = reserve(main)
        assertEquals("Mra Hotel Jakarta", room.findViewById<TextView>(R.id.txtHotelName).text.toString())
        assertTrue(idleUntil { visibleTexts(room).contains("Deluxe") })
    }

    /**
     * Each call opens the points dialog again, so every poll of idleUntil reads a newly built
     * dialog.
     */
    private fun pointDialogText(main: MainActivity): String {
        main.findViewById<View>(R.id.btnPoint).performClick()
        return (ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtYourPoint)).text.toString()
    }

    @Test
    fun pointsComeFromTheServerAndAGuestIsSentToSignIn() {
        val guestHome = home()
        // A guest's dialog shows zero points. Its btnVerify leads to sign-in instead of closing
        // the dialog.
        assertEquals("Your Point : 0", pointDialogText(guestHome))
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnVerify).performClick()
        assertEquals(SignInActivity::class.java.name, shadowOf(guestHome).nextStartedActivity.component!!.className)

        signIn()
        val main = home()
        // The points come from the server after sign-in, so the dialog is reopened until the
        // number reaches at least 1200.
        assertTrue(idleUntil { pointDialogText(main).substringAfter(": ").toInt() >= 1200 })
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnVerify).performClick()
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
        assertEquals("Budi Santoso", main.findViewById<TextView>(R.id.txtName).text.toString())
        // Budi has a password: no banner.
        assertTrue(!main.findViewById<View>(R.id.rlUpdatePassword).isShown)
    }

    @Test
    fun passwordBannerOpensTheChangePasswordDialog() {
        // signUp registers a guest without a password, and that is what makes the banner appear.
        BookingSteps.signUp()
        val main = home()
        val banner = main.findViewById<View>(R.id.rlUpdatePassword)
        assertTrue(idleUntil { banner.isShown })
        banner.performClick()
        // The click both hides the banner and starts UpdateProfileActivity, which opens its
        // password dialog on setup.
        assertTrue(!banner.isShown)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(UpdateProfileActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(UpdateProfileActivity::class.java, intent).setup()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnVerify) != null)
    }

    @Test
    fun unreadChatBadgeShowsTheHotelsReplies() {
        val userId = BookingSteps.signUp()
        staffReply(userId, "H1", "Welcome to Mra Hotel")
        staffReply(userId, "H1", "Your room is ready")
        val main = home()
        val badge = main.findViewById<TextView>(R.id.txtTotalChatSmall)
        // The badge counts the staff replies the server has stored, two so far.
        assertTrue(idleUntil { badge.isShown && badge.text.toString() == "2" })
        staffReply(userId, "H1", "Breakfast is at 7")
        // The third reply reaches the open screen without a rebuild, so the badge refreshes while
        // the screen is showing.
        assertTrue(idleUntil { badge.text.toString() == "3" })
    }

    @Test
    fun aGuestSignedInElsewhereOpensTheChat() {
        StandInServer.url
        // The home screen is built while no one is signed in. The sign-up after it only writes the
        // stored session.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        BookingSteps.signUp()
        // Back on the tab, made while still a guest, once signed in.
        controller.pause().resume()
        assertEquals("Rina Guest", main.findViewById<TextView>(R.id.txtName).text.toString())
        main.findViewById<View>(R.id.btnChat).performClick()
        assertEquals(ChatSocketIOActivity::class.java.name, started(main)!!.component!!.className)
    }

    @Test
    fun anExpiredSessionIsClearedForGood() {
        // The expiry time is long past, so opening home must treat the stored session as dead.
        app.getSharedPreferences("userLogin", Context.MODE_PRIVATE).edit()
            .putString("userId", "U1").putString("accessToken", "old").putString("expired", "2020-01-01 00:00:00").commit()
        app.getSharedPreferences("myProfile", Context.MODE_PRIVATE).edit().putString("name", "Budi Santoso").commit()
        val main = home()
        assertEquals("Guest", main.findViewById<TextView>(R.id.txtName).text.toString())
        // Both the login and the profile preferences are emptied, not just hidden, so a later
        // start stays signed out.
        assertNull(app.getSharedPreferences("userLogin", Context.MODE_PRIVATE).getString("userId", null))
        assertNull(app.getSharedPreferences("myProfile", Context.MODE_PRIVATE).getString("name", null))
    }
}

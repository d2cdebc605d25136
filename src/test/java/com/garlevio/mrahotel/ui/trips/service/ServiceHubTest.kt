/*
 * Tests the service hub on the Trips > Services tab for the fixture guest: picking a room, how the
 * tiles behave before and after a pick, the request screens that end in the hotel chat, the events
 * and facilities lists, and the requests and pay-now screens. The hub helper signs in, opens the
 * tab and polls the room popup until it lists the guest's ongoing room, and it can also pick that
 * room. Assertions read the screens, the preferences the screens write, and the server's staff
 * view of the chat. Steps within a test depend on their order: a room is picked before the room
 * tiles are used, each dialog is dismissed before the next tile, and the chat is finished before
 * the test returns to the hub.
 */
package com.garlevio.mrahotel.ui.trips.service

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.MainActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.dialogTexts
import com.garlevio.mrahotel.idleUntil
import com.garlevio.mrahotel.next
import com.garlevio.mrahotel.registeredUser
import com.garlevio.mrahotel.started
import com.garlevio.mrahotel.ui.book.room.payment.WebAppInterface
import com.garlevio.mrahotel.ui.chat.socketIO.ChatSocketIOActivity
import com.garlevio.mrahotel.ui.trips.Guest
import com.garlevio.mrahotel.ui.trips.service.events.EventsActivity
import com.garlevio.mrahotel.ui.trips.service.facilities.FacilitiesActivity
import com.garlevio.mrahotel.ui.trips.service.housekeeping.HouseKeepingActivity
import com.garlevio.mrahotel.ui.trips.service.housekeeping.ReviewHouseKeepingActivity
import com.garlevio.mrahotel.ui.trips.service.myrequest.DetailRequestActivity
import com.garlevio.mrahotel.ui.trips.service.myrequest.MyRequestActivity
import com.garlevio.mrahotel.ui.trips.tapRow
import com.garlevio.mrahotel.ui.trips.waitFor
import com.garlevio.mrahotel.visibleTexts
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/** The service hub of the trips tab and the screens its tiles open. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class ServiceHubTest {
    /**
     * Reading Guest here runs its one-time setup (a registration, three bookings and a food order)
     * before any test body runs; the value is the ongoing stay's room number.
     */
    private val room = Guest.ongoing.getString("roomNumber")

    /** Signs the guest in and opens Trips > Services; with pick, picks the guest's ongoing room. */
    private fun hub(pick: Boolean = true): ActivityController<MainActivity> {
        Guest.signIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigationTrips
        main.findViewById<TabLayout>(R.id.tabTrips).getTabAt(1)!!.select()
        // The rooms arrive from the server; the popup lists them.
        assertTrue(idleUntil {
            // Uses safe calls because the header and the popup may not exist on early polls; each
            // poll clicks again, so the latest popup holds the rooms fetched so far.
            main.findViewById<View>(R.id.rlHeader2)?.performClick()
            ShadowPopupMenu.getLatestPopupMenu()?.menu?.let { menu -> (0 until menu.size()).any { menu.getItem(it).title == room } } == true
        })
        if (pick) {
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == room }
            // Fires the popup's click listener directly with the ongoing room's item, just as a
            // tap would.
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        }
        return controller
    }

    @Test
    fun hubPicksRoomThenTilesCallWifiPlacesAndRequestCount() {
        val controller = hub(pick = false)
        val main = controller.get()
        // Before a room is picked: maintenance tiles do nothing, room services ask for a room.
        main.findViewById<View>(R.id.rlLaundry).performClick()
        // With no room picked, the laundry tile opens no dialog at all.
        assertNull(ShadowDialog.getLatestDialog())
        main.findViewById<View>(R.id.rlHouseKeeping).performClick()
        assertTrue(dialogTexts().contains("Please choose your room number first"))
        // The room-service tile also starts no screen until a room is picked.
        assertNull(started(main))

        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick((0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == room })
        assertEquals(room, main.findViewById<TextView>(R.id.txtRoomNumber).text.toString())
        // The request count for the room is 1, which is the fixture's food order.
        assertTrue(idleUntil { main.findViewById<TextView>(R.id.txtTotalRequest).text.toString() == "1" })
        for (tile in intArrayOf(R.id.rlLaundry, R.id.rlRental, R.id.rlSpa, R.id.rlSport, R.id.rlMeeting)) {
            main.findViewById<View>(tile).performClick()
            assertTrue(dialogTexts().contains("Sorry, this feature Under Maintenance"))
            // Each tile's dialog is dismissed so that the next tile's message comes from a fresh
            // dialog.
            ShadowDialog.getLatestDialog().dismiss()
        }

        // The call tile: the hotel's number, in the dialer while the permission is refused, called once granted.
        val call = main.findViewById<View>(R.id.rlCall)
        // Polled until the dialer intent carries the Jakarta hotel's number, since the hub must
        // fetch that number first; without CALL_PHONE the tile opens the dialer.
        assertTrue(idleUntil { call.performClick(); started(main)?.data.toString() == "tel:+62215550101" })
        call.performClick()
        assertEquals(Intent.ACTION_DIAL, started(main)!!.action)
        // Once the permission is granted, the same tile places the call directly with ACTION_CALL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        call.performClick()
        assertEquals(Intent.ACTION_CALL, started(main)!!.action)

        main.findViewById<View>(R.id.rlWifi).performClick()
        val wifi = next<android.app.Activity>(main)
        // The wifi screen lists the hotel's networks together with their passwords.
        assertTrue(waitFor(wifi, "MraJakarta-Lounge"))
        assertTrue(visibleTexts(wifi).containsAll(listOf("MraJakarta-Guest", "jakarta2026", "lounge2026")))

        // Back on the hub after another screen, the places and events are still the picked hotel's.
        controller.pause().resume()
        main.findViewById<View>(R.id.rlRecommendationArea).performClick()
        assertTrue(waitFor(next(main), "Grand Indonesia Mall"))
        controller.pause().resume()
        main.findViewById<View>(R.id.rlEvents).performClick()
        assertTrue(waitFor(next(main), "Jazz by the Pool"))
    }

    @Test
    fun housekeepingAndBeddingRequestsGoToTheChat() {
        val main = hub().get()
        main.findViewById<View>(R.id.rlHouseKeeping).performClick()
        val housekeeping = next<HouseKeepingActivity>(main)
        val submit = housekeeping.findViewById<View>(R.id.btnSubmitHK)
        // Submitting with every quantity at zero is refused with a dialog, which is dismissed
        // before any item is added.
        submit.performClick()
        assertTrue(dialogTexts().contains("Please select an item first"))
        ShadowDialog.getLatestDialog().dismiss()
        val rows = housekeeping.findViewById<android.view.ViewGroup>(R.id.llItemsHK)
        // One press on each of the first row's two plus controls gives Room Cleaning a quantity of
        // 2.
        rows.getChildAt(0).findViewById<View>(R.id.btnPlusItem1HK).performClick()
        rows.getChildAt(0).findViewById<View>(R.id.iconPlusItem1).performClick()
        submit.performClick()
        val review = next<ReviewHouseKeepingActivity>(housekeeping)
        assertTrue(visibleTexts(review).containsAll(listOf("Room Cleaning", "Qty : 2")))
        review.findViewById<EditText>(R.id.txtCommentsChat).setText("Before noon, please")
        review.findViewById<View>(R.id.btnSubmitReviewHK).performClick()
        val order = review.getSharedPreferences("chatOrder", Context.MODE_PRIVATE)
        // This is the order the review screen stores for the chat; the API key and the access
        // token are left out because they depend on the signed-in session.
        assertEquals(mapOf("kategori" to "House Keeping", "hotelId" to "H1", "hotelName" to "Mra Hotel Jakarta", "nameItem1" to "Room Cleaning",
            "qtyItem1" to "2", "comment" to "Before noon, please"), order.all.filterKeys { it != "apiKeyHotel" && it != "accessToken" })
        // The picked room number reaches the chat through the "dataRoom" preferences.
        assertEquals(room, review.getSharedPreferences("dataRoom", Context.MODE_PRIVATE).getString("RoomNumber", null))
        val chat = next<ChatSocketIOActivity>(review)
        // The message goes out over the chat connection, so the staff view is polled for up to 30
        // seconds.
        assertTrue(idleUntil(30) { "House Keeping" in Guest.chat() })
        assertTrue(Guest.chat(), Guest.chat().contains("Room Number : $room"))
        // Finishing the chat returns the test to the hub for the bath tile.
        chat.finish()

        // Bath items: two of the three, the one left out not sent.
        main.findViewById<View>(R.id.rlBath).performClick()
        val bath = next<HouseKeepingActivity>(main)
        val bathRows = bath.findViewById<android.view.ViewGroup>(R.id.llItemsHK)
        // One press on row 0 gives Soap a quantity of 1, two presses on row 2 give Toothbrush a
        // quantity of 2, and row 1 (Shampoo) stays at zero.
        bathRows.getChildAt(0).findViewById<View>(R.id.btnPlusItem1HK).performClick()
        bathRows.getChildAt(2).findViewById<View>(R.id.btnPlusItem1HK).performClick()
        bathRows.getChildAt(2).findViewById<View>(R.id.iconPlusItem1).performClick()
        bath.findViewById<View>(R.id.btnSubmitHK).performClick()
        val bathReview = next<ReviewHouseKeepingActivity>(bath)
        assertTrue(visibleTexts(bathReview).containsAll(listOf("Soap", "Qty : 1", "Toothbrush", "Qty : 2")))
        assertFalse(visibleTexts(bathReview).contains("Shampoo"))
        bathReview.findViewById<View>(R.id.btnSubmitReviewHK).performClick()
        val bathOrder = bathReview.getSharedPreferences("chatOrder", Context.MODE_PRIVATE).all
        // Each item keeps its row position in the keys: because row 1 is skipped there is no
        // nameItem2, and Toothbrush sits at nameItem3.
        assertEquals(listOf("Bath", "Soap", "1", null, "Toothbrush", "2"),
            listOf("kategori", "nameItem1", "qtyItem1", "nameItem2", "nameItem3", "qtyItem3").map { bathOrder[it] })
    }

    @Test
    fun eventsAndFacilitiesListSortAndDetail() {
        val main = hub().get()
        main.findViewById<View>(R.id.rlEvents).performClick()
        val events = next<EventsActivity>(main)
        assertTrue(waitFor(events, "Batik Workshop"))
        tapRow(events.window.decorView, "Jazz by the Pool")
        assertTrue(waitFor(next(events), "Live jazz every evening."))

        main.findViewById<View>(R.id.rlFacilities).performClick()
        val facilities = next<FacilitiesActivity>(main)
        assertTrue(waitFor(facilities, "Fitness Center"))
        // Opens the filter sheet, taps the option if one is given, submits, checks the toast, and
        // returns the two facilities in the order the screen shows them.
        fun sort(option: Int?): List<String> {
            facilities.findViewById<View>(R.id.btnFilter).performClick()
            val sheet = ShadowDialog.getLatestDialog()
            option?.let { sheet.findViewById<View>(it).performClick() }
            sheet.findViewById<View>(R.id.btnSubmit).performClick()
            assertEquals("Filter is succesfull", ShadowToast.getTextOfLatestToast())
            // The condition never holds, so this idles for the full two seconds and lets the list
            // redraw after the sort.
            idleUntil(2) { false }
            return visibleTexts(facilities).filter { it == "Fitness Center" || it == "Swimming Pool" }
        }
        // Submitting with no option leaves the list in A-Z order.
        assertEquals(listOf("Fitness Center", "Swimming Pool"), sort(null))
        // Choosing A-Z again keeps A-Z.
        assertEquals(listOf("Fitness Center", "Swimming Pool"), sort(R.id.llAscending))
        assertEquals(listOf("Swimming Pool", "Fitness Center"), sort(R.id.llDescending))
        tapRow(facilities.window.decorView, "Fitness Center")
        assertTrue(waitFor(next(facilities), "Open 24 hours."))
    }

    @Test
    fun eventsOfAGuestWithNoStayAreEmpty() {
        // A newly registered account with no booking, signed in with the fixture's password.
        com.garlevio.mrahotel.signIn(registeredUser("0814", "Tamu Tanpa Inap", Guest.password), Guest.password)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigationTrips
        main.findViewById<TabLayout>(R.id.tabTrips).getTabAt(1)!!.select()
        // Waits until the services tab's views are inflated before tapping.
        idleUntil { main.findViewById<View>(R.id.rlEvents) != null }
        main.findViewById<View>(R.id.rlEvents).performClick()
        val events = next<EventsActivity>(main)
        // With no stay, the events screen shows its empty view.
        assertTrue(idleUntil { events.findViewById<View>(R.id.llNoData).isShown })
        events.findViewById<View>(R.id.btnFilter).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("There's no data events right now", ShadowToast.getTextOfLatestToast())
        main.findViewById<View>(R.id.rlWifi).performClick()
        // The wifi tile starts nothing for a guest with no stay.
        assertNull(started(main))
    }

    @Test
    fun myRequestsDetailAndPayNowPage() {
        // No room picked: the requests of every room.
        val main = hub(pick = false).get()
        main.findViewById<View>(R.id.btnMyRequest).performClick()
        val requests = next<MyRequestActivity>(main)
        assertTrue(waitFor(requests, "Waiting Payment"))
        // The "3 Item" row is the fixture's food order: two of M1 plus one of D1.
        assertTrue(visibleTexts(requests).contains("3 Item"))
        // tapRow climbs from the matched text to the row whose parent is the RecyclerView, then
        // clicks that row.
        tapRow(requests.findViewById<RecyclerView>(R.id.rvMyRequest), "3 Item")
        val detail = next<DetailRequestActivity>(requests)
        assertTrue(waitFor(detail, "pending"))
        assertTrue(visibleTexts(detail).contains(room))
        // At least one amount other than zero is shown.
        assertTrue(visibleTexts(detail).any { it.startsWith("Rp. ") && it != "Rp. 0.-" })
        detail.findViewById<View>(R.id.btnPayNow).performClick()
        // nextScreen returns the controller, which is needed later to tear the page down.
        val payNowScreen = com.garlevio.mrahotel.nextScreen<android.app.Activity>(detail)
        val payNow = payNowScreen.get()
        val web = payNow.findViewById<WebView>(R.id.wvPayment)
        val url = shadowOf(web).lastLoadedUrl
        // The payment page loads from the test server's pay path.
        assertTrue(url, url.startsWith(com.garlevio.mrahotel.StandInServer.url + "pay/PAY"))

        // The page's bridge: copy and redirect while the payment page is shown, nothing from another site.
        val bridge = shadowOf(web).getJavascriptInterface("DipMobile") as WebAppInterface
        val clipboard = payNow.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // After a page start on another site, the bridge ignores the copy message, so the
        // clipboard stays empty.
        shadowOf(web).webViewClient.onPageStarted(web, "http://example.com/", null)
        bridge.postMessage("""{"act":"copy","data":"0000"}""")
        assertFalse(clipboard.hasPrimaryClip())
        // Back on the payment URL, the copy message writes to the clipboard and shows a toast.
        shadowOf(web).webViewClient.onPageStarted(web, url, null)
        bridge.postMessage("""{"act":"copy","data":"8808123456"}""")
        assertEquals("8808123456", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Success copied to clipboard", ShadowToast.getTextOfLatestToast())
        bridge.postMessage("""{"act":"redirect","data":"${url}x"}""")
        // A redirect message starts a screen whose data is the given URL.
        assertEquals("${url}x", shadowOf(payNow).nextStartedActivity.data.toString())

        // Left within its five seconds of loading, the page takes its loading dialog with it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The screen is destroyed while its loading dialog is up, and the main looper is then
        // advanced 2 seconds; after that the dialog must be closed.
        payNowScreen.pause().stop().destroy()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun detailRequestRefusalAndMissingAmounts() {
        Guest.signIn()
        // Started with no order in its intent, the screen reports that the order was not found.
        val detail = Robolectric.buildActivity(DetailRequestActivity::class.java).setup().get()
        assertTrue(idleUntil { "Order not found" in dialogTexts() })
        // A missing amount given as the text "null" formats as "0.00".
        assertEquals("0.00", detail.setCurrencyFormat("null"))
    }
}

/*
 * Drives the trips tab of the main screen against the test server and checks it against the Guest
 * fixture's bookings and food order. Each test builds MainActivity, moves to the trips tab and one
 * of its sub-tabs, then follows rows into detail, check-in and service screens, taking each new
 * screen from the one that started it through next. The first test depends on its own order: the
 * upcoming booking is checked in before the hub lists the guest's rooms, so the room popup then
 * holds two rooms.
 */
package com.garlevio.mrahotel.ui.trips

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garlevio.mrahotel.MainActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.dialogTexts
import com.garlevio.mrahotel.idleUntil
import com.garlevio.mrahotel.next
import com.garlevio.mrahotel.started
import com.garlevio.mrahotel.signIn
import com.garlevio.mrahotel.ui.trips.active.ongoing.CheckInActivity
import com.garlevio.mrahotel.ui.trips.active.ongoing.DetailOnGoingActivity
import com.garlevio.mrahotel.ui.chat.socketIO.ChatSocketIOActivity
import com.garlevio.mrahotel.ui.trips.service.ServiceTripsActivity
import com.garlevio.mrahotel.ui.trips.service.housekeeping.HouseKeepingActivity
import com.garlevio.mrahotel.ui.trips.service.housekeeping.ReviewHouseKeepingActivity
import com.garlevio.mrahotel.visibleTexts
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPopupMenu

/** The trips tab: active bookings, their detail, check-in, the service hub of a stay, and the history. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class TripsTest {
    /**
     * Builds MainActivity through its full start, switches the bottom bar to Trips, then selects
     * the sub-tab at the given index (0 for active trips and 2 for history in these tests).
     */
    private fun tripsTab(tab: Int): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigationTrips
        main.findViewById<TabLayout>(R.id.tabTrips).getTabAt(tab)!!.select()
        return main
    }

    /**
     * Finds a booking's row by its "start - end" period text, taps it, and returns the detail
     * screen once its confirmation number shows; if the row never appears, the failure message
     * lists the texts that were visible.
     */
    private fun openDetail(main: MainActivity, trip: org.json.JSONObject): DetailOnGoingActivity {
        val period = "${trip.getString("startDate")} - ${trip.getString("endDate")}"
        assertTrue(visibleTexts(main).toString(), waitFor(main, period))
        tapRow(main.window.decorView, period)
        val detail = next<DetailOnGoingActivity>(main)
        assertTrue(waitFor(detail, "Confirmation Number : ${trip.getString("confirmationNumber")}"))
        return detail
    }

    @Test
    fun activeTripDetailPointsVoucherCheckInAndServiceHub() {
        Guest.signIn()
        val main = tripsTab(0)
        assertTrue(waitFor(main, "ONGOING"))

        // An upcoming paid booking: its detail, points, breakfast voucher, then check-in.
        val detail = openDetail(main, Guest.upcoming)
        val texts = visibleTexts(detail)
        assertTrue(texts.toString(), texts.containsAll(listOf(Guest.upcoming.getString("roomName"), "2 Guest", "Tamu ${Guest.phone}", "${Guest.phone}@example.com")))
        assertTrue(texts.contains(Guest.upcoming.getJSONArray("summaryOfCharges").getJSONObject(0).getString("description")))
        assertTrue(texts.contains(Guest.upcoming.getJSONArray("include").getJSONObject(0).getString("name")))
        // The point dialog is compared with the loaded member points, so this waits until they are
        // positive rather than reading zero.
        idleUntil { detail.pointMember > 0 }
        detail.findViewById<View>(R.id.btnPoint).performClick()
        assertTrue(dialogTexts().contains("Your Point : ${detail.pointMember}"))
        detail.findViewById<View>(R.id.rlBreakfast).performClick()
        // The voucher code is built from the confirmation number, and the pax count reads 0/2
        // because the fixture books each stay for two guests.
        assertTrue(dialogTexts().containsAll(listOf("Voucher Code : BF-${Guest.upcoming.getString("confirmationNumber")}", "Pax : 0/2")))
        detail.findViewById<View>(R.id.llCheckIn).performClick()
        val checkIn = next<CheckInActivity>(detail)
        assertTrue(waitFor(checkIn, "Confirmation Number"))
        checkIn.findViewById<View>(R.id.btnCheckIn).performClick()
        // The room number appears only after the server has answered the check-in, so the test
        // waits for it before reading the success dialog.
        assertTrue(waitFor(checkIn, "Room Number : V"))
        assertTrue(dialogTexts().any { it.startsWith("Check-in complete.") })

        // The booking not yet paid for cannot be checked in.
        val unpaid = openDetail(main, Guest.unpaid)
        unpaid.findViewById<View>(R.id.llCheckIn).performClick()
        val refused = next<CheckInActivity>(unpaid)
        assertTrue(waitFor(refused, "Confirmation Number"))
        refused.findViewById<View>(R.id.btnCheckIn).performClick()
        // The unpaid booking opens the same check-in screen, and the refusal comes only when the
        // button is pressed.
        assertTrue(idleUntil { "Please pay for this booking before checking in" in dialogTexts() })

        // The stay going on now: its room number, then its service hub with the stay's one request.
        val stay = openDetail(main, Guest.ongoing)
        val room = Guest.ongoing.getString("roomNumber")
        assertTrue(visibleTexts(stay).contains("Room Number : $room"))
        // The service total uses the "###,###,##0" grouping, wrapped in "Rp. " and ".-"; a total
        // of 103785, for example, would read "Rp. 103,785.-".
        assertEquals("Rp. ${java.text.DecimalFormat("###,###,##0").format(Guest.orderTotal)}.-", stay.findViewById<TextView>(R.id.txTotalService).text.toString())
        stay.findViewById<View>(R.id.rlRequestService).performClick()
        val hub = next<ServiceTripsActivity>(stay)
        val total = hub.findViewById<TextView>(R.id.txtTotalRequest)
        assertEquals(room, hub.findViewById<TextView>(R.id.txtRoomNumber).text.toString())
        // A count of one: the food order the fixture placed for this stay.
        assertTrue(idleUntil { total.text.toString() == "1" })
        // Both rooms in the popup; the one checked in above has no request yet.
        idleUntil { hub.findViewById<View>(R.id.menuRoomNumber).performClick(); ShadowPopupMenu.getLatestPopupMenu().menu.size() == 2 }
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The room that is not the ongoing one, which is the upcoming stay's room.
        val other = (0 until 2).map { popup.menu.getItem(it) }.first { it.title != room }
        org.robolectric.Shadows.shadowOf(popup).onMenuItemClickListener.onMenuItemClick(other)
        assertTrue(idleUntil { total.text.toString() == "0" })
        hub.findViewById<View>(R.id.rlRestaurant).performClick()
        // The restaurant tile records the picked room's roomId in the "dataRoom" preferences,
        // which shows that the hub has switched rooms.
        assertEquals(Guest.upcoming.getString("roomId"), hub.getSharedPreferences("dataRoom", Context.MODE_PRIVATE).getString("id", null))
        // Call Us dials the hotel of the room picked.
        assertTrue(idleUntil { hub.findViewById<View>(R.id.rlCall).performClick(); started(hub)?.data.toString() == "tel:+62361550202" })

        // The Bali stay's own hub sends its requests to the Bali hotel's chat.
        val bali = openDetail(main, Guest.upcoming)
        bali.findViewById<View>(R.id.rlRequestService).performClick()
        val baliHub = next<ServiceTripsActivity>(bali)
        baliHub.findViewById<View>(R.id.rlBath).performClick()
        val bath = next<HouseKeepingActivity>(baliHub)
        // Adds one of the first bath item, which the Bali chat should then show as Soap.
        bath.findViewById<ViewGroup>(R.id.llItemsHK).getChildAt(0).findViewById<View>(R.id.btnPlusItem1HK).performClick()
        bath.findViewById<View>(R.id.btnSubmitHK).performClick()
        val review = next<ReviewHouseKeepingActivity>(bath)
        review.findViewById<View>(R.id.btnSubmitReviewHK).performClick()
        next<ChatSocketIOActivity>(review)
        // The request reaches the server through the chat screen, so the staff view of the H2 chat
        // is polled for up to 30 seconds.
        assertTrue(idleUntil(30) { "Soap" in Guest.chat("H2") })
    }

    @Test
    fun historyOfTheChosenHotel() {
        // Signs in with the shared helpers' default account, not with the fixture guest.
        signIn()
        val main = tripsTab(2)
        assertTrue(waitFor(main, "COMPLETED"))
        // The history shows the Jakarta hotel first, along with its completed stays.
        assertTrue(visibleTexts(main).contains("Mra Hotel Jakarta"))
        main.findViewById<View>(R.id.llHotelList).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Item 1 of the hotel popup switches the history to the Bali resort, which has no
        // completed stay for this account.
        org.robolectric.Shadows.shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(1))
        assertTrue(idleUntil { main.findViewById<View>(R.id.rlNoMessage).isShown })
        assertTrue(visibleTexts(main).contains("Mra Resort Bali"))
        assertTrue("COMPLETED" !in visibleTexts(main))
    }
}

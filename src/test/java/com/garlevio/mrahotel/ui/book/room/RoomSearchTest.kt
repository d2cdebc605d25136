/*
 * Exercises the room search screen reached from home through BookingSteps. The listed cards must
 * follow the chosen dates, guests, rooms and hotel, and each card binds its own package list. The
 * date picker must also open before the hotel list has loaded. listed polls until the result list
 * is shown and its card names equal the expected ones in order. One case binds
 * ListRoomAvailableAdapter directly, two rows into one holder, to check that a rebind clears
 * labels left by the previous row.
 */
package com.garlevio.mrahotel.ui.book.room

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.book.BookingSteps.cards
import com.garlevio.mrahotel.book.BookingSteps.changeDates
import com.garlevio.mrahotel.book.BookingSteps.choose
import com.garlevio.mrahotel.book.BookingSteps.home
import com.garlevio.mrahotel.book.BookingSteps.reserve
import com.garlevio.mrahotel.idleUntil
import com.garlevio.mrahotel.model.room.RoomAvailableResponse
import com.garlevio.mrahotel.next
import com.garlevio.mrahotel.startedIntent
import com.garlevio.mrahotel.ui.book.room.detail.RoomDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.google.gson.Gson
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** The room search: the range picker, guests, rooms and hotel, and the cards it lists. */
// A tall screen, so that every card the search finds is laid out.
@Config(qualifiers = "h2400dp")
@RunWith(RobolectricTestRunner::class)
class RoomSearchTest {
    /**
     * Taken once per instance; every date in these cases is an offset from it.
     */
    private val today = LocalDate.now()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * The names must match exactly and in order, so an extra or missing card keeps it waiting
     * until idleUntil gives up.
     */
    private fun listed(room: RoomActivity, vararg names: String) =
        idleUntil { room.findViewById<View>(R.id.rvRoomAvailable).isShown && cards(room).map { text(it, R.id.txtRoomName) } == names.toList() }

    @Test
    fun searchFollowsTheDatesGuestsRoomsAndHotelChosen() {
        val room = reserve(home())
        assertTrue(listed(room, "Deluxe", "Family Suite"))
        val deluxe = cards(room)[0]
        // Only the wording after the stock number is fixed.
        assertTrue(text(deluxe, R.id.txtStockRoom).endsWith(" Room Left"))
        assertEquals("Rp. 750,000.-", text(deluxe, R.id.txtPriceNormal))
        // 675,000 is 750,000 less 10%, both in the Rp. x,xxx,xxx.- frame with comma grouping.
        assertEquals("Rp. 675,000.-", text(deluxe, R.id.txtPriceDiscount))
        assertTrue(deluxe.findViewById<View>(R.id.rlBigSale).isShown)
        val packages = deluxe.findViewById<RecyclerView>(R.id.rvRoomPackage)
        // Reads the package rows that are laid out, in order.
        assertEquals(listOf("Room only", "Breakfast"), (0 until packages.childCount).map { text(packages.getChildAt(it), R.id.txPackageName) })

        val checkIn = today.plusDays(2)
        val checkOut = today.plusDays(5)
        // Check-in two days and check-out five days after today.
        changeDates(room, checkIn, checkOut)
        // d prints the day without a leading zero, e.g. 5 rather than 05.
        val shown = DateTimeFormatter.ofPattern("d MMM yyyy")
        assertEquals(checkIn.format(shown), text(room.window.decorView, R.id.txtStartDate))
        assertEquals(checkOut.format(shown), text(room.window.decorView, R.id.txtEndDate))
        // The stored end date uses LocalDate's ISO form, yyyy-MM-dd, while the screen shows the
        // short form.
        assertEquals(checkOut.toString(), room.getSharedPreferences("room", Context.MODE_PRIVATE).getString("endDate", null))
        assertTrue(listed(room, "Deluxe", "Family Suite"))

        choose(room.findViewById(R.id.rlButtonGuest), "3 GUEST")
        // With three guests only Family Suite remains.
        assertTrue(listed(room, "Family Suite"))
        choose(room.findViewById(R.id.rlButtonRoom), "2 ROOM")
        // After two rooms are chosen the guest label reads 2 GUEST, and only Deluxe is listed.
        assertEquals("2 GUEST", text(room.window.decorView, R.id.txtGuest))
        assertTrue(listed(room, "Deluxe"))
        choose(room.findViewById(R.id.rlButtonGuest), "5 GUEST")
        // Five guests in two rooms find nothing, and the no-data view shows.
        assertTrue(idleUntil { room.findViewById<View>(R.id.llNoData).isShown })

        choose(room.findViewById(R.id.llHotelList), "Mra Resort Bali")
        assertEquals("Mra Resort Bali", text(room.window.decorView, R.id.txtHotelName))
        // Changing hotel keeps the guest count at 5 GUEST.
        assertEquals("5 GUEST", text(room.window.decorView, R.id.txtGuest))
        choose(room.findViewById(R.id.rlButtonRoom), "1 ROOM")
        // At that hotel one room for five guests lists only Garden Villa.
        assertTrue(listed(room, "Garden Villa"))
    }

    @Test
    fun aCardBoundAgainShowsNoFreeNightsOfTheRoomBefore() {
        // The first row has a Nights-type discount and the second a percent one, parsed straight
        // into the response type.
        val rooms = Gson().fromJson(
            """[{"room":"Loft - 2 Adults","stock":1,"price":900000,"priceAfterDisc":900000,"discCode":"STAY3","typeDisc":"Nights","disc":"2","bigSale":false},
               {"room":"Deluxe - King Bed","stock":2,"price":750000,"priceAfterDisc":675000,"discCode":"HEMAT10","typeDisc":"%","disc":"10","bigSale":true}]""",
            Array<RoomAvailableResponse>::class.java)
        val adapter = ListRoomAvailableAdapter(ArrayList(rooms.toList()))
        // A bare FrameLayout on the application context serves as parent. One holder is bound to
        // both positions, as a recycled view would be.
        val holder = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        adapter.onBindViewHolder(holder, 0)
        // A Nights-type discount labels the card FREE.
        assertEquals("FREE", holder.txtUpTo.text.toString())
        adapter.onBindViewHolder(holder, 1)
        // After the percent row is bound into the same holder, txtUpTo and txtOFF must both be
        // empty; joining them checks both at once.
        assertEquals("", holder.txtUpTo.text.toString() + holder.txtOFF.text)
    }

    @Test
    fun theDatesOpenBeforeTheHotelListIsBack() {
        val main = home()
        main.findViewById<View>(R.id.btnReserve).performClick()
        // Created only: the main looper has not run the hotel list's reply.
        val controller = Robolectric.buildActivity(RoomActivity::class.java, startedIntent<RoomActivity>(main)).create()
        // The end-date field is tapped right after create, before start and resume.
        controller.get().findViewById<View>(R.id.rlEndDate).performClick()
        val room = controller.start().resume().visible().get()
        // The picker fragment is found by the tag rlEndDate; a non-null view means it was shown.
        assertTrue(idleUntil(5) { room.supportFragmentManager.findFragmentByTag("rlEndDate")?.view != null })
    }

    @Test
    fun eachCardKeepsItsOwnPackagesAndACardTapDropsAnEarlierPackage() {
        val room = reserve(home())
        assertTrue(listed(room, "Deluxe", "Family Suite"))
        // A lambda, so each call reads the cards as they are at that moment.
        val packageCounts = { cards(room).map { it.findViewById<RecyclerView>(R.id.rvRoomPackage).adapter!!.itemCount } }
        // Deluxe has two packages and Family Suite one.
        assertEquals(listOf(2, 1), packageCounts())

        val deluxePackages = cards(room)[0].findViewById<RecyclerView>(R.id.rvRoomPackage)
        deluxePackages.getChildAt(1).findViewById<View>(R.id.btnBookNow).performClick()
        val prefs = room.getSharedPreferences("room", Context.MODE_PRIVATE)
        // Book Now on Deluxe's second package stores its id P2 in the room preferences.
        assertEquals("P2", prefs.getString("paketId", null))
        // Drops the activity this booking started, so next below finds the one the card tap opens.
        shadowOf(room).nextStartedActivity

        cards(room)[0].performClick()
        val detail = next<RoomDetailActivity>(room)
        // A tap on the card itself opens the detail on Room Only, not on the P2 package chosen
        // before.
        assertTrue(idleUntil { text(detail.window.decorView, R.id.titleRoomPackage) == "Room Only" })
    }
}

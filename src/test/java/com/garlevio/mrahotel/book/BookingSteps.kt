package com.garlevio.mrahotel.book

import android.view.View
import androidx.fragment.app.DialogFragment
import android.widget.TextView
import com.garlevio.mrahotel.MainActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.StandInServer
import com.garlevio.mrahotel.ui.book.room.RoomActivity
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.freshPhone
import com.garlevio.mrahotel.idleUntil
import com.garlevio.mrahotel.jsonBody
import com.garlevio.mrahotel.next
import com.garlevio.mrahotel.nextOtp
import com.garlevio.mrahotel.ui.signin.storeLogin
import com.garlevio.mrahotel.viewTree
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** Steps the booking tests share: home, Reserve, and fresh guests of the stand-in server. */
object BookingSteps {
    /** The home screen once the Book tab has its hotel list. */
    fun home(): MainActivity {
        StandInServer.url
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { main.findViewById<TextView>(R.id.txtHotelName).text.isNotBlank() }
        return main
    }

    /** Reserve on the Book tab, then the room search it opens, once its answer shows. */
    fun reserve(main: MainActivity): RoomActivity {
        main.findViewById<View>(R.id.btnReserve).performClick()
        val room = next<RoomActivity>(main)
        // The search fills the dates once the hotel list has come back, then the rooms (or the no-data view) follow.
        idleUntil {
            room.findViewById<TextView>(R.id.txtStartDate).text.isNotBlank() &&
                (room.findViewById<RecyclerView>(R.id.rvRoomAvailable).adapter?.itemCount ?: 0) + (if (room.findViewById<View>(R.id.llNoData).isShown) 1 else 0) > 0
        }
        return room
    }

    fun cards(room: RoomActivity): List<View> {
        val list = room.findViewById<RecyclerView>(R.id.rvRoomAvailable)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The item titled [title] of the popup menu [anchor] opens. */
    fun choose(anchor: View, title: String) {
        anchor.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == title }
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
    }

    fun textViews(view: View): List<TextView> = viewTree(view).filterIsInstance<TextView>()

    fun click(picker: View, label: String, last: Boolean = false) =
        textViews(picker).filter { it.text.toString() == label }.let { if (last) it.last() else it.first() }.performClick()

    /** A day of the range picker, its months turned forward as a user would; a day number can show twice in one grid. */
    fun pickDay(picker: View, date: LocalDate) {
        val month = date.format(DateTimeFormatter.ofPattern("MMMM yyyy"))
        while (textViews(picker).none { it.text.toString() == month }) click(picker, ">")
        click(picker, date.dayOfMonth.toString(), last = date.dayOfMonth > 15)
    }

    /** Both dates through the room search's range picker, then OK. */
    fun changeDates(room: RoomActivity, checkIn: LocalDate, checkOut: LocalDate) {
        room.findViewById<View>(R.id.rlBtnStartDate).performClick()
        idleUntil(5) { room.supportFragmentManager.findFragmentByTag("rlEndDate")?.view != null }
        val picker = (room.supportFragmentManager.findFragmentByTag("rlEndDate") as DialogFragment).requireView()
        pickDay(picker, checkIn)
        pickDay(picker, checkOut)
        click(picker, "OK")
    }

    /** Registers a guest with a fresh phone number and no password through the booking OTP calls and signs them in; the user id. */
    fun signUp(): String {
        StandInServer.url
        val api = ApiFactory.apiService
        val phone = freshPhone("0857")
        val guest = arrayOf("fullName" to "Rina Guest", "phoneNumber" to phone, "email" to "", "address" to "Jl. Melati 2")
        runBlocking { api.registerPhoneBooking(jsonBody(*guest)) }
        val login = runBlocking { api.verifyOtpBooking(jsonBody(*guest, "otp" to nextOtp(phone))).body()!! }
        val profile = runBlocking { api.myProfile("Bearer ${login.accessToken}").body()!! }
        storeLogin(RuntimeEnvironment.getApplication(), login, profile)
        return login.userId!!
    }
}

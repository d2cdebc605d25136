package com.garlevio.mrahotel.book

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import android.widget.TextView
import com.garlevio.mrahotel.MainActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.StandInServer
import com.garlevio.mrahotel.ui.book.room.RoomActivity
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.Shadows.shadowOf
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.idleUntil
import com.garlevio.mrahotel.ui.signin.storeLogin
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlin.random.Random

/** Steps the booking tests share: home, Reserve, fresh users of the stand-in server, and the hotel staff's side. */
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
        val room = Robolectric.buildActivity(RoomActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idleUntil { room.findViewById<View>(R.id.rvRoomAvailable).isShown || room.findViewById<View>(R.id.llNoData).isShown }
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

    fun textViews(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }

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

    fun newPhone() = "0857" + Random.nextLong(10_000_000, 99_999_999)

    private fun json(body: JSONObject) = body.toString().toRequestBody("application/json".toMediaTypeOrNull())

    /** The OTP the server printed for [phone] after [since] console lines. */
    fun otpAfter(phone: String, since: Int): String {
        idleUntil(10) { StandInServer.console.drop(since).any { it.startsWith("OTP for $phone:") } }
        return StandInServer.otpFor(phone)
    }

    /** Registers a guest without a password through the booking OTP calls and signs them in; the user id. */
    fun signUp(phone: String): String {
        StandInServer.url
        val api = ApiFactory.apiService
        val guest = JSONObject().put("fullName", "Rina Guest").put("phoneNumber", phone).put("email", "").put("address", "Jl. Melati 2")
        val since = StandInServer.console.size
        runBlocking { api.registerPhoneBooking(json(guest)) }
        val login = runBlocking { api.verifyOtpBooking(json(guest.put("otp", otpAfter(phone, since)))).body()!! }
        val profile = runBlocking { api.myProfile("Bearer ${login.accessToken}").body()!! }
        storeLogin(RuntimeEnvironment.getApplication(), login, profile)
        return login.userId!!
    }

    fun post(path: String, body: JSONObject): String =
        OkHttpClient().newCall(Request.Builder().url(StandInServer.url + path).post(json(body)).build()).execute().use { it.body!!.string() }

    fun staffReply(userId: String, content: String) {
        post("staff/reply", JSONObject().put("userId", userId).put("hotelId", "H1").put("content", content))
    }
}

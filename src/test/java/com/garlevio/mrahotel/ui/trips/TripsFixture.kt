package com.garlevio.mrahotel.ui.trips

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.freshPhone
import com.garlevio.mrahotel.idleUntil
import com.garlevio.mrahotel.registerUser
import com.garlevio.mrahotel.serverGet
import com.garlevio.mrahotel.serverPost
import com.garlevio.mrahotel.signIn
import com.garlevio.mrahotel.viewTree
import com.garlevio.mrahotel.visibleTexts
import org.json.JSONArray
import org.json.JSONObject
import java.time.LocalDate

/**
 * A fresh guest of the stand-in server, made once per test JVM through its API: a stay going on now
 * (paid, checked in) with one food order, a paid booking still to come (in Bali) and an unpaid one.
 */
object Guest {
    val phone = freshPhone("0813")
    const val password = "rahasia123"
    private val user = registerUser(phone, "Tamu $phone", password)
    private val token = user.accessToken!!
    val userId = user.userId!!
    val ongoing: JSONObject
    val upcoming: JSONObject
    val unpaid: JSONObject
    val kodeOrder: String
    val orderTotal: Int

    init {
        // Far-off dates, so the rooms other tests book stay free.
        val start = 400 + (System.nanoTime() % 200).toInt()
        ongoing = trip("checkIn", book(start, "R1", "P2", pay = true))
        // In the other hotel, so that few rooms of one kind are taken by check-ins.
        upcoming = trip("ongoing/detail", book(start + 3, "R3", "P4", pay = true))
        unpaid = trip("ongoing/detail", book(start + 6, "R1", "P2", pay = false))
        val cart = JSONObject().put("hotelId", "H1").put("id", ongoing.getString("id")).put("data", JSONObject().put("kodeResto", "RS1")
            .put("items", JSONArray().put(JSONObject().put("id", "M1").put("quantity", 2)).put(JSONObject().put("id", "D1").put("quantity", 1))))
        call("resto/order", JSONObject().put("payload", cart))
        kodeOrder = call("my-request/list", JSONObject().put("payload", JSONObject())).getJSONArray("payload").getJSONObject(0).getString("kodeOrder")
        orderTotal = call("my-request/detail", JSONObject().put("payload", JSONObject().put("kodeOrder", kodeOrder))).getJSONObject("payload").getInt("total")
    }

    /** Signs this guest in through the app's own calls. */
    fun signIn() = signIn(phone, password)

    private fun book(day: Int, roomId: String, paketId: String, pay: Boolean): String {
        val payload = JSONObject().put("roomId", roomId).put("paketId", paketId).put("guest", 2).put("totalRoom", 1)
            .put("startDate", LocalDate.now().plusDays(day.toLong()).toString()).put("endDate", LocalDate.now().plusDays(day + 2L).toString())
        val booking = call("booking/create", JSONObject().put("payload", payload)).getJSONObject("payload")
        if (pay) serverPost(booking.getString("webviewPayment"), JSONObject())
        return booking.getString("id")
    }

    private fun trip(path: String, id: String) =
        call(if (path == "checkIn") "trips/check-in" else "trips/$path", JSONObject().put("payload", JSONObject().put("id", id))).getJSONObject("payload")

    /** The guest's chat with a hotel (Jakarta unless told), as its staff sees it. */
    fun chat(hotelId: String = "H1"): String = serverGet("staff/messages?userId=$userId&hotelId=$hotelId")

    private fun call(path: String, body: JSONObject) = JSONObject(serverPost(path, body, token))
}

/** Waits for a text to show on the screen. */
fun waitFor(activity: Activity, text: String, seconds: Long = 20): Boolean =
    idleUntil(seconds) { visibleTexts(activity).any { text in it } }

/** Taps the list row (or view) that shows the text. */
fun tapRow(root: View, text: String) {
    var view = viewTree(root).firstOrNull { it is TextView && it.isShown && text in it.text.toString() } ?: error("no \"$text\" shown")
    while (view.parent !is RecyclerView && view.parent is View) view = view.parent as View
    view.performClick()
}

package com.garlevio.mrahotel.ui.trips

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.StandInServer
import com.garlevio.mrahotel.idleUntil
import com.garlevio.mrahotel.signIn
import com.garlevio.mrahotel.visibleTexts
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

/**
 * A fresh guest of the stand-in server, made once per test JVM through its API: a stay going on now
 * (paid, checked in) with one food order, a paid booking still to come (in Bali) and an unpaid one.
 */
object Guest {
    private val http = OkHttpClient()
    val phone = "0813" + (System.nanoTime() % 100000000).toString().padStart(8, '0')
    const val password = "rahasia123"
    private var token: String? = null
    val ongoing: JSONObject
    val upcoming: JSONObject
    val unpaid: JSONObject
    val kodeOrder: String
    val orderTotal: Int

    val userId: String

    init {
        val user = newUser(phone)
        token = user.getString("accessToken")
        userId = user.getString("userId")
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

    /** Registers a user with the phone number (and no stay), signed in on the server. */
    fun newUser(phone: String): JSONObject {
        call("register/phone", JSONObject().put("phoneNumber", phone))
        val otp = JSONObject(get("test/otp?to=$phone")).getString("otp")
        call("otp/verify", JSONObject().put("emailOrTelp", phone).put("otp", otp))
        return call("register", JSONObject().put("phoneNumber", phone).put("name", "Tamu $phone").put("email", "$phone@example.com")
            .put("password", password).put("confirmPassword", password))
    }

    /** Signs this guest in through the app's own calls. */
    fun signIn() = signIn(phone, password)

    private fun book(day: Int, roomId: String, paketId: String, pay: Boolean): String {
        val payload = JSONObject().put("roomId", roomId).put("paketId", paketId).put("guest", 2).put("totalRoom", 1)
            .put("startDate", LocalDate.now().plusDays(day.toLong()).toString()).put("endDate", LocalDate.now().plusDays(day + 2L).toString())
        val booking = call("booking/create", JSONObject().put("payload", payload)).getJSONObject("payload")
        if (pay) http.newCall(Request.Builder().url(booking.getString("webviewPayment")).post(ByteArray(0).toRequestBody()).build()).execute().close()
        return booking.getString("id")
    }

    private fun trip(path: String, id: String) =
        call(if (path == "checkIn") "trips/check-in" else "trips/$path", JSONObject().put("payload", JSONObject().put("id", id))).getJSONObject("payload")

    /** The guest's chat with the Jakarta hotel, as its staff sees it. */
    fun chat(): String = get("staff/messages?userId=$userId&hotelId=H1")

    private fun get(path: String): String = http.newCall(Request.Builder().url(StandInServer.url + path).build()).execute().use { it.body!!.string() }

    private fun call(path: String, body: JSONObject): JSONObject {
        val request = Request.Builder().url(StandInServer.url + path).post(body.toString().toRequestBody("application/json".toMediaType()))
        token?.let { request.header("accessToken", it) }
        http.newCall(request.build()).execute().use { return JSONObject(it.body!!.string()) }
    }
}

/** The next activity the given one started, past the permission requests. */
fun started(from: Activity): Intent? =
    generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }

/** Builds the activity the given one started next, as Android would. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> next(from: Activity): T {
    val intent = started(from) ?: error("${from.javaClass.simpleName} started nothing")
    val type = Class.forName(intent.component!!.className) as Class<T>
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Waits for a text to show on the screen. */
fun waitFor(activity: Activity, text: String, seconds: Long = 20): Boolean =
    idleUntil(seconds) { visibleTexts(activity).any { text in it } }

/** Taps the list row (or view) that shows the text. */
fun tapRow(root: View, text: String) {
    fun find(view: View): View? = when {
        view is TextView && view.isShown && text in view.text.toString() -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }
    var view = find(root) ?: error("no \"$text\" shown")
    while (view.parent !is RecyclerView && view.parent is View) view = view.parent as View
    view.performClick()
}

/** The texts of the dialog shown last, or none. */
fun dialogTexts(): List<String> {
    val dialog: Dialog = ShadowDialog.getLatestDialog() ?: return emptyList()
    if (!dialog.isShowing) return emptyList()
    val texts = mutableListOf<String>()
    fun walk(view: View) {
        if (view is TextView && view.isShown && view.text.isNotBlank()) texts += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
    }
    walk(dialog.window!!.decorView)
    return texts
}

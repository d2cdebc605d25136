/*
 * Follows a booking from the search results through RoomDetailActivity, the order summary
 * DetailPemesananActivity and PaymentRoomActivity. It runs both for a user made by
 * BookingSteps.signUp and for a guest who is not signed in. openRoom, chooseVoucher and payFor
 * chain the screens. Each clicks on one activity, builds the next from the intent it started, and
 * waits with idleUntil for the server's reply to show. Vouchers, OTP and sign-in happen in other
 * activities, so the detail is paused and resumed after them before its state is checked. Other
 * cases drive single parts directly: a loader fed a hand-made reply, an extras row bound again, a
 * summary destroyed mid-request, and the payment page's JavaScript bridge.
 */
package com.garlevio.mrahotel.ui.book.room.detail

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.MainActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.book.BookingSteps
import com.garlevio.mrahotel.book.BookingSteps.cards
import com.garlevio.mrahotel.book.BookingSteps.changeDates
import com.garlevio.mrahotel.book.BookingSteps.choose
import com.garlevio.mrahotel.book.BookingSteps.home
import com.garlevio.mrahotel.book.BookingSteps.reserve
import com.garlevio.mrahotel.freshPhone
import com.garlevio.mrahotel.idleUntil
import com.garlevio.mrahotel.model.room.RoomResponse
import com.garlevio.mrahotel.next
import com.garlevio.mrahotel.nextOtp
import com.garlevio.mrahotel.nextScreen
import com.garlevio.mrahotel.ui.adapter.ListAccomodationAdapter
import com.garlevio.mrahotel.started
import com.garlevio.mrahotel.ui.book.room.RoomActivity
import com.garlevio.mrahotel.ui.book.room.payment.PaymentRoomActivity
import com.garlevio.mrahotel.ui.book.room.payment.WebAppInterface
import com.garlevio.mrahotel.visibleTexts
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import okhttp3.OkHttpClient
import retrofit2.Response
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** Room detail, the order summary and the payment page, for a signed-in user and for a guest. */
// A tall screen, so that every card the search finds is laid out.
@Config(qualifiers = "h2400dp")
@RunWith(RobolectricTestRunner::class)
class RoomBookingTest {
    /**
     * Each booking case books different nights counted from this date.
     */
    private val today = LocalDate.now()

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Throws if no dialog was shown, so it is only called right after an action that shows one.
     */
    private fun dialogMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    /** The detail of the [index]th room the search lists, once the server's answer shows. */
    private fun openRoom(room: RoomActivity, index: Int): ActivityController<RoomDetailActivity> {
        // The wait's result is not checked; if the card never appears, the index below throws
        // instead.
        idleUntil { cards(room).size > index }
        cards(room)[index].performClick()
        // Returns the controller so callers can pause and resume the detail; the wait ends once
        // the room name is filled.
        return nextScreen<RoomDetailActivity>(room).also { detail -> idleUntil { text(detail.get(), R.id.txtNameRoom).isNotEmpty() } }
    }

    /** The guest sheet [button] opens. */
    private fun sheet(button: View): android.app.Dialog {
        // The sheet must open during the click, since the latest dialog is read straight after.
        button.performClick()
        return ShadowDialog.getLatestDialog()
    }

    private fun fillGuestSheet(sheet: android.app.Dialog, name: String, phone: String, email: String, address: String) {
        sheet.findViewById<EditText>(R.id.txtInputFullname).setText(name)
        sheet.findViewById<EditText>(R.id.txtInputPhoneNumber).setText(phone)
        sheet.findViewById<EditText>(R.id.txtInputEmail).setText(email)
        sheet.findViewById<EditText>(R.id.txtInputAddress).setText(address)
        // Saving checks the fields; on an invalid phone or e-mail a message dialog shows instead.
        sheet.findViewById<View>(R.id.btnSavePhoneNumber).performClick()
    }

    private fun extra(order: DetailPemesananActivity, name: String): View {
        val list = order.findViewById<RecyclerView>(R.id.rvAccomodation)
        // Matches a laid-out row by exact name; first throws if none has it.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.txtName).text == name }
    }

    /** The voucher of [amount] picked on the voucher list the detail opens. */
    private fun chooseVoucher(detail: RoomDetailActivity, amount: String) {
        detail.findViewById<View>(R.id.btnVoucher).performClick()
        // The voucher list is its own PromoActivity, which must show three vouchers.
        val promo = next<PromoActivity>(detail)
        val vouchers = promo.findViewById<RecyclerView>(R.id.rvVoucher)
        assertTrue(idleUntil { vouchers.childCount == 3 })
        (0 until vouchers.childCount).map { vouchers.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.txtAmountDiscount).text == amount }.performClick()
        // Tapping a voucher finishes the list; callers then pause and resume the detail.
        assertTrue(promo.isFinishing)
    }

    /** Book Now on a loaded detail, then Pay on the order summary: the payment page. */
    private fun payFor(detail: RoomDetailActivity): PaymentRoomActivity {
        detail.findViewById<View>(R.id.btnBookNow).performClick()
        val order = next<DetailPemesananActivity>(detail)
        order.findViewById<View>(R.id.btnPayment).performClick()
        // The summary's Pay click waits on the server before the payment page starts.
        return next<PaymentRoomActivity>(order, 20)
    }

    @Test
    fun roomDetailShowsTheRoomTakesAVoucherAndKeepsGuestsWithinCapacity() {
        val detailController = openRoom(reserve(home()), 0)
        val detail = detailController.get()
        assertEquals("Deluxe", text(detail, R.id.txtNameRoom))
        assertEquals("King Bed", text(detail, R.id.txtRoomBed))
        assertEquals("Rp. 750,000.-", text(detail, R.id.txtPriceRoom))
        assertEquals("Room Only", text(detail, R.id.titleRoomPackage))
        // The carousel holds two images for this room.
        assertEquals(2, detail.carouselView!!.pageCount)
        assertTrue(visibleTexts(detail).containsAll(listOf("Wi-Fi", "Air conditioning", "Voucher HEMAT10")))
        // Kept to prove the voucher changes the total.
        val totalBefore = text(detail, R.id.txtTotalPriceRoom)

        chooseVoucher(detail, "Rp. 200,000.-")
        detailController.pause().resume()
        assertTrue(idleUntil { visibleTexts(detail).containsAll(listOf("Voucher HEMAT10", "Voucher SOLO200")) })
        // After the resume both vouchers are listed and the total differs from before.
        assertTrue(text(detail, R.id.txtTotalPriceRoom) != totalBefore)

        choose(detail.findViewById(R.id.rlRoom), "2 Room")
        // Two rooms change the stay line to one night times two rooms.
        assertTrue(idleUntil { visibleTexts(detail).any { it.contains("1 night(s) x 2 room(s)") } })
        assertTrue(visibleTexts(detail).contains("Voucher SOLO200"))
        choose(detail.findViewById(R.id.rlGuest), "4 Guest")
        // Four guests over two rooms give an estimate of 2 per room.
        assertEquals("Estimate 2 Guest per Room", text(detail, R.id.txtGuestPerRoom))
        choose(detail.findViewById(R.id.rlRoom), "1 Room")
        assertEquals("Guests exceed the maximum room capacity", dialogMessage())
        // One room for four guests is refused with a dialog, and the count stays at 2 Room.
        assertEquals("2 Room", text(detail, R.id.txtTotalRoom))
        // A voucher taken after the guests were picked reloads the detail for those guests.
        chooseVoucher(detail, "Rp. 100,000.-")
        // The voucher picked here reloads the detail after this resume.
        detailController.pause().resume()
        assertTrue(idleUntil { visibleTexts(detail).contains("Voucher POTONG100") })
        // The guest count survives the reload.
        assertEquals("4 Guest", text(detail, R.id.txtTotalGuest))

        val add = sheet(detail.findViewById(R.id.btnAddGuest))
        fillGuestSheet(add, "Rina", "0812", "rina@example.com", "Jl. Melati 2")
        // A four-digit phone number is refused.
        assertEquals("Phone Number is invalid", dialogMessage())
        fillGuestSheet(add, "Rina", "081211112222", "rina@example.com", "Jl. Melati 2")
        // The saved guest's phone shows on the detail.
        assertEquals("081211112222", text(detail, R.id.txtPhoneNumber))
        val edit = sheet(detail.findViewById(R.id.rlEdit))
        // The edit sheet opens filled with the saved guest.
        assertEquals("Rina", edit.findViewById<EditText>(R.id.txtInputFullname).text.toString())
        fillGuestSheet(edit, "Rina Sari", "081211112222", "rina@example", "Jl. Melati 2")
        // An address without a dot after @ is refused.
        assertEquals("Email is invalid", dialogMessage())
        fillGuestSheet(edit, "Rina Sari", "081211112222", "rina@example.com", "Jl. Melati 2")
        assertEquals("Rina Sari", text(detail, R.id.txtFullname))
    }

    @Test
    fun aDiscountWithoutItsLinesStillShowsTheRoom() {
        val detail = openRoom(reserve(home()), 0).get()
        // The reply has a total discount but an empty discList.
        val reply = Gson().fromJson(
            """{"status":{"statusCode":"000"},"payload":{"detailRoomAvailable":{"room":"Loft - Twin Bed","image":"loft.png",
               "kebijakanPembatalan":"<p>No refund</p>","totalMalam":1,"totalSoc":900000,"totalSocAfterDisc":800000,"stayInformation":"1 Night(s)",
               "guest":"1 Guest","totalRoom":1,"capacity":2,"canBeCombine":"-","bookingDetail":{"price":900000},
               "listVoucher":{"totalDisc":"100000","discList":[]}}}}""", RoomResponse::class.java)
        // The loader takes the response through a Kotlin Ref holder whose element is set before
        // load runs.
        val response = Ref.ObjectRef<Response<*>?>().apply { element = Response.success(reply) }
        // load runs on an IO thread, as after a network call, and must still fill the screen.
        GlobalScope.launch(Dispatchers.IO) { RoomDetailDataLoader(RoomDetailPresenter(detail), response).load() }
        // Only the part before " - " shows as the name: Loft - Twin Bed becomes Loft.
        assertTrue(idleUntil { text(detail, R.id.txtNameRoom) == "Loft" })
    }

    @Test
    fun aSignedInUserBooksWithExtrasAndPays() {
        // Leaves a new user signed in; their name is filled in as the guest below.
        BookingSteps.signUp()
        val room = reserve(home())
        changeDates(room, today.plusDays(6), today.plusDays(7))
        val detail = openRoom(room, 0).get()
        assertEquals("Rina Guest", text(detail, R.id.txtFullname))
        detail.findViewById<View>(R.id.btnBookNow).performClick()
        val order = next<DetailPemesananActivity>(detail)
        assertEquals("Deluxe - King Bed", text(order, R.id.txtTipeHotel))
        assertEquals("1 Room", text(order, R.id.txtJumlahKamar))
        // The wait's result is not checked; the assertEquals after it is.
        idleUntil { order.findViewById<RecyclerView>(R.id.rvAccomodation).childCount == 2 }
        assertEquals(2, order.findViewById<RecyclerView>(R.id.rvAccomodation).childCount)
        // With no extras chosen, the button shows no amount.
        assertEquals("PAYMENT", text(order, R.id.txtPayment))

        extra(order, "Extra Bed").findViewById<View>(R.id.btnAddItem).performClick()
        // Adding Extra Bed and increasing it gives 2.
        extra(order, "Extra Bed").findViewById<View>(R.id.btnIncrease).performClick()
        // A row bound again, as a scroll does, goes on with its quantity and order entry.
        val extras = order.findViewById<RecyclerView>(R.id.rvAccomodation)
        val bed = extras.getChildViewHolder(extra(order, "Extra Bed")) as ListAccomodationAdapter.ListViewHolder
        (extras.adapter as ListAccomodationAdapter).onBindViewHolder(bed, bed.adapterPosition)
        extra(order, "Extra Bed").findViewById<View>(R.id.btnMinus).performClick()
        // Minus after the rebind goes from 2 to 1, so the row kept its count.
        assertEquals("1", extra(order, "Extra Bed").findViewById<TextView>(R.id.txtQty).text.toString())
        // Back to two beds.
        extra(order, "Extra Bed").findViewById<View>(R.id.btnIncrease).performClick()
        val pickup = extra(order, "Airport Pickup")
        pickup.findViewById<View>(R.id.btnAddItem).performClick()
        pickup.findViewById<View>(R.id.btnIncrease).performClick()
        // Airport Pickup allows one; increasing past it shows "1 max.".
        assertEquals("1 max.", pickup.findViewById<TextView>(R.id.txtQty).text.toString())
        // Minus takes the pickup to zero, leaving only the beds in the total.
        pickup.findViewById<View>(R.id.btnMinus).performClick()
        val total = DetailPemesananActivity.totalPembayaranDisc + 2 * 250000
        // The total is the discounted room total plus two beds at 250,000. With 675,000 it is
        // 1,175,000, shown as "PAYMENT - Rp. 1,175,000".
        assertEquals("PAYMENT - Rp. " + "%,d".format(total), text(order, R.id.txtPayment))

        order.findViewById<View>(R.id.btnPayment).performClick()
        val payment = next<PaymentRoomActivity>(order, 20)
        val url = payment.getSharedPreferences("room", Context.MODE_PRIVATE).getString("urlPayment", "")!!
        val page = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() }
        // The page at the stored URL must show the same total grouped with dots, e.g. Rp
        // 1.175.000.
        assertTrue(page.contains("Rp " + "%,d".format(total).replace(',', '.')))

        payment.findViewById<View>(R.id.btnBackHome).performClick()
        val home = shadowOf(payment).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // Back home must start MainActivity on a new, cleared task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags)
        payment.onBackPressed()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // System back asks to confirm; its positive button runs after the looper idles and also
        // starts MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(payment).nextStartedActivity.component!!.className)
    }

    @Test
    fun leavingTheOrderSummaryDropsItsPendingBooking() {
        BookingSteps.signUp()
        val room = reserve(home())
        changeDates(room, today.plusDays(10), today.plusDays(11))
        val detail = openRoom(room, 0).get()
        detail.findViewById<View>(R.id.btnBookNow).performClick()
        // The controller is kept so the summary's lifecycle can be ended by hand.
        val order = nextScreen<DetailPemesananActivity>(detail)
        order.get().findViewById<View>(R.id.btnPayment).performClick()
        // Left before the server's answer is back.
        order.pause().stop().destroy()
        // No activity may start within idleUntil's limit of 3, so a reply arriving after destroy
        // must not open the payment page.
        assertTrue(!idleUntil(3) { started(order.get()) != null })
    }

    @Test
    fun aGuestConfirmsThePhoneByOtpAndBooks() {
        val main = home()
        choose(main.findViewById(R.id.llHotelList), "Mra Resort Bali")
        // Not signed in; a hotel is chosen on home before the search.
        val detailController = openRoom(reserve(main), 0)
        val detail = detailController.get()
        detail.findViewById<View>(R.id.btnBookNow).performClick()
        // Book Now without guest details is refused.
        assertEquals("Please Add Guest Information", dialogMessage())

        // A new number takes the OTP path, unlike the registered number in the next case.
        val phone = freshPhone("0857")
        fillGuestSheet(sheet(detail.findViewById(R.id.btnAddGuest)), "Dewi Lestari", phone, "dewi$phone@example.com", "Jl. Kenanga 5")
        detail.findViewById<View>(R.id.btnBookNow).performClick()
        val verify = next<VerifyOTPActivity>(detail, 20)
        assertEquals(phone, text(verify, R.id.txtPhoneNumber))
        verify.findViewById<EditText>(R.id.txtOTP).setText("000000")
        verify.findViewById<View>(R.id.btnVerify).performClick()
        // A wrong code shows the invalid-OTP dialog and the screen stays.
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text == "Invalid OTP, please check again" })
        verify.findViewById<EditText>(R.id.txtOTP).setText(nextOtp(phone))
        verify.findViewById<View>(R.id.btnVerify).performClick()
        // The right code finishes the OTP screen and returns to the detail.
        assertTrue(idleUntil { verify.isFinishing })

        detailController.pause().resume()
        val payment = payFor(detail)
        // After the resume the guest can book, and the stored payment URL contains /pay/.
        assertTrue(payment.getSharedPreferences("room", Context.MODE_PRIVATE).getString("urlPayment", "")!!.contains("/pay/"))
    }

    @Test
    fun aGuestWithAnAccountSignsInAndGoesOnBooking() {
        val detailController = openRoom(reserve(home()), 1)
        val detail = detailController.get()
        fillGuestSheet(sheet(detail.findViewById(R.id.btnAddGuest)), "Budi Santoso", "081234567890", "budi@example.com", "Jl. Sudirman 1")
        // This phone belongs to an account, so Book Now sends the guest to sign in instead of OTP.
        detail.findViewById<View>(R.id.btnBookNow).performClick()
        val signIn = next<com.garlevio.mrahotel.signin.SignInActivity>(detail, 20)
        assertEquals("Please login first to continue your booking", dialogMessage())
        // The sign-in screen opens with the guest's phone already filled in.
        assertEquals("081234567890", signIn.findViewById<EditText>(R.id.txtInputEmail).text.toString())
        signIn.findViewById<View>(R.id.btnSignIn).performClick()
        assertTrue(idleUntil { signIn.findViewById<View>(R.id.rlPassword).isShown })
        signIn.findViewById<EditText>(R.id.txtPassword).setText("rahasia123")
        signIn.findViewById<View>(R.id.btnSendPassword).performClick()
        // A successful sign-in finishes that screen rather than opening home.
        assertTrue(idleUntil { signIn.isFinishing })

        detailController.pause().resume()
        detail.findViewById<View>(R.id.btnBookNow).performClick()
        // Once signed in, Book Now opens the order summary directly.
        assertEquals(DetailPemesananActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
    }

    @Test
    fun thePaymentPageCopiesDownloadsAndRedirects() {
        BookingSteps.signUp()
        val room = reserve(home())
        changeDates(room, today.plusDays(8), today.plusDays(9))
        val payment = payFor(openRoom(room, 0).get())
        val page = payment.findViewById<WebView>(R.id.wvPayment)
        val url = shadowOf(page).lastLoadedUrl
        // The object the page exposes to JavaScript under the name DipMobile.
        val bridge = shadowOf(page).getJavascriptInterface("DipMobile") as WebAppInterface

        shadowOf(page).webViewClient.onPageStarted(page, "https://elsewhere.example/pay", null)
        bridge.postMessage("""{"act":"copy","data":"8808123456"}""")
        // While another URL is loading, copy requests are ignored and the clipboard stays empty.
        assertEquals(null, (payment.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip)

        shadowOf(page).webViewClient.onPageStarted(page, url, null)
        bridge.postMessage("""{"act":"copy","data":"8808123456"}""")
        // Once the payment URL has started, copy fills the clipboard and a toast confirms it.
        assertEquals("8808123456", (payment.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        assertEquals("Success copied to clipboard", ShadowToast.getTextOfLatestToast())

        bridge.postMessage("""{"act":"redirect","data":"${url}x"}""")
        val view = shadowOf(payment).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // Redirect hands the given URL to an ACTION_VIEW intent.
        assertEquals(url + "x", view.dataString)

        val downloads = payment.getSystemService(Context.DOWNLOAD_SERVICE) as android.app.DownloadManager
        bridge.postMessage("""{"act":"download","data":"${url}/receipt.png"}""")
        val request = shadowOf(downloads).getRequest(shadowOf(downloads).requestCount - 1L)
        shadowOf(request).status = android.app.DownloadManager.STATUS_SUCCESSFUL
        // Download enqueues a request; marking the last one successful lets the polling report the
        // file under Pictures by its name.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "Image downloaded successfully in Pictures/receipt.png" })

        // A download removed from the notification ends its polling without a crash.
        val crashes = java.util.concurrent.CopyOnWriteArrayList<Throwable>()
        // The default handler is swapped for one that collects crashes from any thread, and it is
        // put back in finally so later cases are unaffected.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            bridge.postMessage("""{"act":"download","data":"${url}/receipt2.png"}""")
            downloads.remove(shadowOf(downloads).requestCount - 1L)
            // Half a second gives the polling time to find the request gone.
            Thread.sleep(500)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(listOf<Throwable>(), crashes)
    }
}

/*
 * Checks the restaurant ordering flow from start to finish: menu prices, separate carts for each
 * restaurant, search and sort, the order review with vouchers and delivery information, the
 * payment page, and the request list. openRestaurant signs in, makes sure a checked-in stay
 * exists, walks Trips > Services, picks that stay's room and opens the first restaurant's menu;
 * the row helpers read the menu RecyclerView after idling the main looper. Shown prices add 10 %
 * service and then 11 % tax on the price including service, and every total asserted below follows
 * that rule. Some tests point a screen at another API base with useApi to get failed or empty
 * answers.
 */
package com.garlevio.mrahotel.ui.trips.service.restaurant

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.MainActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.StandInServer
import com.garlevio.mrahotel.apiAt
import com.garlevio.mrahotel.dialogTexts
import com.garlevio.mrahotel.idleUntil
import com.garlevio.mrahotel.next
import com.garlevio.mrahotel.nextScreen
import com.garlevio.mrahotel.serverGet
import com.garlevio.mrahotel.serverPost
import com.garlevio.mrahotel.signIn
import com.garlevio.mrahotel.startedIntent
import com.garlevio.mrahotel.useApi
import com.garlevio.mrahotel.ui.book.room.payment.WebAppInterface
import com.garlevio.mrahotel.ui.trips.service.myrequest.MyRequestActivity
import com.garlevio.mrahotel.viewTree
import com.garlevio.mrahotel.visibleTexts
import com.google.android.material.tabs.TabLayout
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.time.LocalDate
import java.time.ZoneOffset

/** The restaurant jobs, from the service hub of a signed-in guest whose stay is going on, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class RestaurantJobsTest {

    @Test
    fun menuShowsPricesWithServiceAndTaxAndNoAddForAnUnavailableItem() {
        val resto = openRestaurant()
        // The spinner holds two restaurants, Lobby Lounge and Pool Bar.
        assertEquals(2, resto.findViewById<Spinner>(R.id.spinnerRestoName).adapter.count)
        // 85000 with 10 % service and 11 % tax on top
        assertTrue(visibleTexts(resto).containsAll(listOf("Lobby Lounge", "Nasi Goreng", "Rp. 103,785.-", "Es Teh", "Rp. 30,525.-")))
        // The rows are in the order the menu arrives, before any sort.
        assertEquals(listOf("Nasi Goreng", "Sate Ayam", "Rendang", "Es Teh"), rows(resto))
        val rendang = row(resto, "Rendang")
        assertTrue(rendang.findViewById<View>(R.id.btnUnavailable).isShown)
        // An unavailable item shows its marker in place of the add button.
        assertFalse(rendang.findViewById<View>(R.id.btnAddItem).isShown)
    }

    @Test
    fun cartCountsQuantitiesKeepsOtherLinesOnRemovalAndKeepsRestaurantsApart() {
        val resto = openRestaurant()
        tap(resto, "Nasi Goreng", R.id.btnAddItem)
        tap(resto, "Es Teh", R.id.btnAddItem)
        tap(resto, "Nasi Goreng", R.id.btnIncrease)
        // 2 × 103785 + 30525 = 238095, labelled with the name of the restaurant whose cart is
        // open.
        assertEquals("ORDER NOW | Rp. 238,095 | Lobby Lounge", orderButton(resto))
        // Nasi Goreng, added first, goes: Es Teh stays in the total
        tap(resto, "Nasi Goreng", R.id.btnMinus)
        tap(resto, "Nasi Goreng", R.id.btnMinus)
        // At a quantity of zero the row goes back to its add button.
        assertTrue(row(resto, "Nasi Goreng").findViewById<View>(R.id.btnAddItem).isShown)
        assertEquals("ORDER NOW | Rp. 30,525 | Lobby Lounge", orderButton(resto))

        pickRestaurant(resto, 1, "French Fries")
        // Pool Bar's cart is empty, so the button shows no total.
        assertEquals("ORDER NOW", orderButton(resto))
        tap(resto, "French Fries", R.id.btnAddItem)
        // 45000 × 1.10 × 1.11 = 54945.
        assertEquals("ORDER NOW | Rp. 54,945 | Pool Bar", orderButton(resto))
        pickRestaurant(resto, 0, "Es Teh")
        assertEquals("ORDER NOW | Rp. 30,525 | Lobby Lounge", orderButton(resto))
        // Switching back restores the Lobby Lounge cart as it was.
        assertEquals("1", row(resto, "Es Teh").findViewById<TextView>(R.id.txtQty).text)
    }

    @Test
    fun searchNarrowsAndWidensAndSortingKeepsTheMatches() {
        val resto = openRestaurant()
        // Opens the search field by tapping the view whose text contains "Search".
        resto.window.decorView.findViewWithText("Search").performClick()
        val search = viewTree(resto.window.decorView).filterIsInstance<SearchView>().first()
        // "te" matches "Es Teh" and "Sate Ayam", so Nasi Goreng and Rendang drop out.
        search.setQuery("te", false)
        assertEquals(listOf("Es Teh", "Sate Ayam"), rows(resto))
        search.setQuery("teh", false)
        assertEquals(listOf("Es Teh"), rows(resto))
        // Widening the query brings Sate Ayam back, so the search filters the full menu and not
        // the previous result.
        search.setQuery("te", false)
        assertEquals(listOf("Es Teh", "Sate Ayam"), rows(resto))

        sort(resto, R.id.llPrice, R.id.llDescending)
        assertEquals("Filter is succesfull", ShadowToast.getTextOfLatestToast())
        // Sorted by price with the highest first: Sate Ayam at 115995 comes before Es Teh at
        // 30525.
        assertEquals(listOf("Sate Ayam", "Es Teh"), rows(resto))
        search.setQuery("", false)
        // Clearing the query shows every item, and they stay in price order.
        assertEquals(listOf("Sate Ayam", "Rendang", "Nasi Goreng", "Es Teh"), rows(resto))
        sort(resto, R.id.llName, R.id.llAscending)
        assertEquals(listOf("Es Teh", "Nasi Goreng", "Rendang", "Sate Ayam"), rows(resto))
    }

    @Test
    fun reviewShowsEveryCartAndTheVoucherAndPayOpensThePaymentPage() {
        val detailScreen = orderTwoCarts()
        val detail = detailScreen.get()
        val shown = visibleTexts(detail)
        // Subtotal 2 × 25000 + 45000 = 95000; service 9500; tax 11 % of 104500 = 11495; total
        // 115995.
        assertTrue(shown.containsAll(listOf("Es Teh", "French Fries", "Rp. 95,000", "Rp. 9,500", "Rp. 11,495", "PAY NOW | Rp. 115,995")))

        detail.findViewById<View>(R.id.btnPayNow).performClick()
        // Without delivery information, the pay button is refused.
        assertTrue("Please Add Delivery Information" in dialogTexts())

        useVoucher(detailScreen, 0) // 10% off your meal
        // The 10 % discount comes off before service and tax: 95000 − 9500 = 85500, plus 8550
        // service gives 94050, and 94050 × 1.11 = 104395.5, shown as 104,395.
        assertTrue(visibleTexts(detail).containsAll(listOf("Discount", "Rp. 9,500", "PAY NOW | Rp. 104,395")))

        // Tapping tvComplete1 supplies the delivery information, so pay now goes through.
        detail.findViewById<View>(R.id.tvComplete1).performClick()
        detail.findViewById<View>(R.id.btnPayNow).performClick()
        // Waits up to 20 seconds for the order call to start the payment screen.
        val pay = next<PayNowDetailRestoActivity>(detail, 20)
        val web = pay.findViewById<android.webkit.WebView>(R.id.wvPayment)
        val url = shadowOf(web).lastLoadedUrl
        assertTrue(url.startsWith(StandInServer.url + "pay/"))
        // The page's copy message reaches the app while the payment page is shown.
        shadowOf(web).webViewClient.onPageStarted(web, url, null)
        (shadowOf(web).getJavascriptInterface("DipMobile") as WebAppInterface).postMessage("""{"act":"copy","data":"8808123456"}""")
        assertEquals("Success copied to clipboard", ShadowToast.getTextOfLatestToast())
        pay.onBackPressed()
        // Pressing back asks for confirmation instead of leaving.
        assertTrue("Are you sure want to back to the menu?" in dialogTexts())
        pay.findViewById<View>(R.id.btnBackHome).performClick()
        val home = startedIntent<MainActivity>(pay)
        // The home screen starts in a fresh task, so the order screens are cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags)
    }

    @Test
    fun aChangedLineDropsTheDiscountAndAnOrderOfNothingIsRefused() {
        val detailScreen = orderTwoCarts()
        val detail = detailScreen.get()
        useVoucher(detailScreen, 1) // Rp 20.000 off
        // The fixed-amount voucher shows its discount row.
        assertTrue(detail.findViewById<View>(R.id.llDiscount).isShown)
        fun lower(line: Int) {
            // Idles so the RecyclerView has laid out its rows after the last change before a child
            // is read.
            shadowOf(Looper.getMainLooper()).idle()
            detail.findViewById<RecyclerView>(R.id.rvDetailItem).getChildAt(line).findViewById<View>(R.id.btnMinus).performClick()
        }
        lower(0)
        // Lowering Es Teh from 2 to 1 changes the order, and the discount is dropped.
        assertFalse(detail.findViewById<View>(R.id.llDiscount).isShown)
        lower(0) // Es Teh goes from the list at 0
        // French Fries has moved to position 0 and is removed the same way, which leaves no lines.
        lower(0)
        assertEquals("PAY NOW | 0 Items", detail.findViewById<TextView>(R.id.txtPayNow).text)
        detail.findViewById<View>(R.id.tvComplete2).performClick()
        detail.findViewById<View>(R.id.btnPayNow).performClick()
        // With delivery information given, the empty order is refused on quantity.
        assertTrue("Please Add More Quantity of Items" in dialogTexts())
    }

    @Test
    fun aFailedPayRequestShowsWhyInsteadOfEndingTheApp() {
        val detail = orderTwoCarts().get()
        // Delivery information is given first, so only the network call can fail.
        detail.findViewById<View>(R.id.tvComplete2).performClick()
        // no network: nothing answers on the server's address
        detail.useApi(apiAt("http://127.0.0.1:1/"))
        detail.findViewById<View>(R.id.btnPayNow).performClick()
        // The failure shows as a dialog, and the test carries on with the same screen.
        assertTrue(idleUntil { "Failed to create order multiple resto. Please try again" in dialogTexts() })
        // a server that refuses the call says why
        detail.useApi(apiAt(StandInServer.url + "closed/"))
        detail.findViewById<View>(R.id.btnPayNow).performClick()
        assertTrue(idleUntil { "Not found" in dialogTexts() })
    }

    @Test
    fun aRestaurantWithNoMenuYetShowsNoData() {
        val resto = openRestaurant()
        // The restaurant's menu is answered with no section at all.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every path gets the same JSON body, whose sections list is empty.
        server.createContext("/") { exchange ->
            val body = """{"status":{"statusCode":"000"},"payload":{"sections":[]}}""".toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // Port 0 above lets the system choose a free port, which is read back here.
            resto.useApi(apiAt("http://127.0.0.1:${server.address.port}/"))
            // Real spinner selection makes the pick fire the listener the way a person's tap does;
            // the property is cleared and the server stopped in the finally block, even when an
            // assertion fails.
            System.setProperty("robolectric.useRealSpinnerSelection", "true")
            resto.findViewById<Spinner>(R.id.spinnerRestoName).setSelection(1)
            assertTrue(idleUntil { resto.findViewById<View>(R.id.llNoData).isShown && resto.findViewById<View>(R.id.llListResto).isShown })
            // The loading view is hidden once the empty answer has been handled.
            assertFalse(resto.findViewById<View>(R.id.llLoadData).isShown)
            assertEquals(emptyList<String>(), rows(resto))
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection")
            server.stop(0)
        }
    }

    @Test
    fun theOrderAppearsInMyRequestsWithItsStatus() {
        val resto = openRestaurant()
        tap(resto, "Sate Ayam", R.id.btnAddItem)
        tap(resto, "Sate Ayam", R.id.btnIncrease)
        tap(resto, "Sate Ayam", R.id.btnIncrease)
        resto.findViewById<View>(R.id.btnOrderNow).performClick()
        val detail = next<DetailOrderRestaurantActivity>(resto)
        // 3 × 115995 = 347985.
        assertEquals("PAY NOW | Rp. 347,985", detail.findViewById<TextView>(R.id.txtPayNow).text.toString())
        detail.findViewById<View>(R.id.tvComplete2).performClick()
        detail.findViewById<View>(R.id.btnPayNow).performClick()
        // The payment page charges what the app showed: tax on the price with its service.
        val pay = next<PayNowDetailRestoActivity>(detail, 20)
        // Fetches the payment page through the server helper and checks that it charges the same
        // amount, written with a dot as the thousands separator.
        assertTrue(serverGet(shadowOf(pay.findViewById<android.webkit.WebView>(R.id.wvPayment)).lastLoadedUrl.substringAfter(StandInServer.url))
            .contains("Total: <b>Rp 347.985</b>"))

        // main is the MainActivity that openRestaurant built, still sitting behind the restaurant
        // screens.
        main.findViewById<View>(R.id.btnMyRequest).performClick()
        val requests = next<MyRequestActivity>(main)
        assertTrue(idleUntil { visibleTexts(requests).containsAll(listOf("Lobby Lounge", "3 Item", "Waiting Payment")) })
    }

    /**
     * Set by openRestaurant, so a test must call openRestaurant before it touches main.
     */
    private lateinit var main: MainActivity

    /** From the app's start, signed in: Trips, Services, the room of the stay, Restaurant; the first restaurant's menu shown. */
    private fun openRestaurant(): RestaurantActivity {
        signIn()
        // This must come after signIn, because the first read of stayRoom books with the access
        // token that signIn stored.
        val room = stayRoom
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.navigationTrips).performClick()
        // Idles so the trips views are in place before the tab is tapped.
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<TabLayout>(R.id.tabTrips).getTabAt(1)!!.view.performClick()
        fun roomItem() = ShadowPopupMenu.getLatestPopupMenu()?.menu?.let { menu ->
            (0 until menu.size()).map { menu.getItem(it) }.firstOrNull { it.title == room }
        }
        // Each poll clicks the header again until the popup lists the stay's room.
        assertTrue(idleUntil { main.findViewById<View>(R.id.rlHeader2).performClick(); roomItem() != null })
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).onMenuItemClickListener.onMenuItemClick(roomItem())
        // With the room picked, the restaurant tile opens the menu.
        main.findViewById<View>(R.id.rlRestaurant).performClick()
        val resto = next<RestaurantActivity>(main)
        assertTrue(idleUntil { "Nasi Goreng" in visibleTexts(resto) })
        return resto
    }

    /** Two Es Teh at the Lobby Lounge and a French Fries at the Pool Bar, then Order Now. */
    private fun orderTwoCarts(): ActivityController<DetailOrderRestaurantActivity> {
        val resto = openRestaurant()
        tap(resto, "Es Teh", R.id.btnAddItem)
        tap(resto, "Es Teh", R.id.btnIncrease)
        pickRestaurant(resto, 1, "French Fries")
        tap(resto, "French Fries", R.id.btnAddItem)
        resto.findViewById<View>(R.id.btnOrderNow).performClick()
        // Returns the controller so that useVoucher can pause and resume the review screen.
        return nextScreen(resto)
    }

    /** Use Voucher, a pick in the hotel's list, and back on the order. */
    private fun useVoucher(detailScreen: ActivityController<DetailOrderRestaurantActivity>, position: Int) {
        detailScreen.get().findViewById<View>(R.id.btnVoucher).performClick()
        // The review screen is paused while the voucher list is open and resumed after the pick,
        // which takes it through the lifecycle of leaving and coming back.
        detailScreen.pause()
        val voucher = next<VoucherActivity>(detailScreen.get())
        val vouchers = voucher.findViewById<ListView>(R.id.lvVoucher)
        // Waits for the hotel's two vouchers to load; position is an index into that list.
        assertTrue(idleUntil { vouchers.adapter?.count == 2 })
        vouchers.performItemClick(null, position, 0)
        // Picking a voucher closes the voucher screen.
        assertTrue(voucher.isFinishing)
        detailScreen.resume()
    }

    /**
     * The order button's label is held in txtMyRequest.
     */
    private fun orderButton(resto: Activity) = resto.findViewById<TextView>(R.id.txtMyRequest).text.toString()

    private fun rows(resto: Activity): List<String> {
        // Idles first so that adapter changes are laid out; only attached children are read, so
        // rows off the screen are missed.
        shadowOf(Looper.getMainLooper()).idle()
        val list = resto.findViewById<RecyclerView>(R.id.rvRestoAll)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.txtName).text.toString() }
    }

    private fun row(resto: Activity, name: String): View {
        // Called only for its idle; the row is then matched by its exact name, and the lookup
        // throws if no row matches.
        rows(resto)
        val list = resto.findViewById<RecyclerView>(R.id.rvRestoAll)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.txtName).text == name }
    }

    private fun tap(resto: Activity, name: String, button: Int) = row(resto, name).findViewById<View>(button).performClick()

    /** Picks a restaurant in the spinner as a person does (Robolectric's own shortcut would report the pick twice). */
    private fun pickRestaurant(resto: Activity, position: Int, firstItem: String) {
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        try {
            resto.findViewById<Spinner>(R.id.spinnerRestoName).setSelection(position)
            assertTrue(idleUntil { resto.findViewById<View>(R.id.llListResto).isShown && firstItem in rows(resto) })
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection")
        }
    }

    private fun sort(resto: Activity, vararg options: Int) {
        // The filter sheet opens from the screen's actionFilter menu item, and the options are
        // tapped in the order given, a field and then a direction.
        shadowOf(resto).clickMenuItem(R.id.actionFilter)
        val sheet = ShadowDialog.getLatestDialog()
        for (option in options) sheet.findViewById<View>(option).performClick()
        sheet.findViewById<View>(R.id.btnSubmit).performClick()
    }

    /**
     * Uses the platform's text search over the view tree, which matches views whose text contains
     * the string; first throws when nothing matches.
     */
    private fun View.findViewWithText(text: String): View = ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first()

    /**
     * stayRoom is computed lazily, at most once per loaded class, so all tests in this class share
     * one stay.
     */
    companion object {
        /** Budi's stay going on now: a room of the Jakarta hotel booked from today, paid on its page and checked in. */
        val stayRoom: String by lazy {
            // The token is read from the "userLogin" preferences, which signIn writes.
            val token = RuntimeEnvironment.getApplication().getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                .getString("accessToken", "")!!
            // Today in UTC, with a stay of two nights from today, so it is the current stay.
            val today = LocalDate.now(ZoneOffset.UTC)
            val stay = JSONObject().put("roomId", "R1").put("startDate", today).put("endDate", today.plusDays(2))
                .put("guest", 1).put("totalRoom", 1).put("paketId", "P1")
            val booking = JSONObject(serverPost("booking/create", JSONObject().put("payload", stay), token)).getJSONObject("payload")
            // Pays through the path the booking returned, then checks in and keeps the room number
            // the server assigned.
            serverPost(booking.getString("webviewPayment"), JSONObject(), token)
            val checkIn = JSONObject().put("payload", JSONObject().put("id", booking.getString("id")))
            JSONObject(serverPost("trips/check-in", checkIn, token)).getJSONObject("payload").getString("roomNumber")
        }
    }
}

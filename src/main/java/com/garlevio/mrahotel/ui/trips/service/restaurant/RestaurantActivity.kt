/*
 * Shows a hotel's restaurants in a spinner, loads the chosen restaurant's menu from the API, lets
 * the guest search and sort its items, and sums the cart kept in shared preferences into the label
 * of the order button. onCreate and init read hotel, login and color settings from shared
 * preferences and call getListResto, whose result fills the spinner through onGetDataListResto.
 * Picking a restaurant stores its code and name in the restoCode preferences, clears the item
 * lists and calls getResto, which hands sections to onGetDataResto and then calls
 * getRestoCoroutine. Each request runs in a GlobalScope coroutine on the IO dispatcher and
 * switches to the main dispatcher for every view change. The companion object holds static state:
 * the item lists that the adapter, sort and search share, the order totals, and a context and a
 * label that loadDataOrderRestaurant needs init and onCreate to have set.
 */
package com.garlevio.mrahotel.ui.trips.service.restaurant

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.model.SessionResponse
import com.garlevio.mrahotel.model.detailresto.ItemDetailRestoResponse
import com.garlevio.mrahotel.model.resto.ItemsResponse
import com.garlevio.mrahotel.model.resto.PayloadRestoResponse
import com.garlevio.mrahotel.model.resto.SectionResponse
import com.garlevio.mrahotel.model.room.RoomRequest
import com.garlevio.mrahotel.ui.adapter.ListCategoriRestoAdapter
import com.garlevio.mrahotel.ui.adapter.ListItemRestoAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.text.DecimalFormat
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import kotlin.jvm.internal.Ref

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.Response

/**
 * Keeps screen state in instance fields and cart and item state in the companion object, so the
 * static part outlives any one instance of the activity.
 */
class RestaurantActivity : AppCompatActivity() {

    /**
     * Service from ApiFactory on which getListResto and getRestoLoadMore run inside IO coroutines;
     * both calls take a JSON request body and the access token.
     */
    val api = ApiFactory.apiService

    private lateinit var spinnerRestoName: Spinner
    private lateinit var btnOrderNow: RelativeLayout
    private lateinit var btnBack: ImageView
    private lateinit var constraintLayoutBanner: ConstraintLayout

    var idRoom = ""
    var roomNumber = ""

    /**
     * Filled together by onGetDataListResto. The spinner shows restoName, and its listener uses
     * the selected position as an index into both restoName and restoCode, so the two lists must
     * line up by position.
     */
    var listListResto = ArrayList<PayloadRestoResponse>()
    var restoName = ArrayList<String>()
    var restoCode= ArrayList<String>()

    /**
     * Last restaurant list received; it is only read to fill listListResto.
     */
    private var dataListResto: List<PayloadRestoResponse>? = null

    /**
     * Panels switched by visibility: llNoData when a list comes back empty, llLoadData while a
     * request is running, and llListResto hidden when a restaurant is picked.
     */
    lateinit var llNoData: LinearLayout
    lateinit var llListResto: LinearLayout
    lateinit var llLoadData: LinearLayout

    /**
     * Read in init from the detailHotelService preferences, "-" when a key is missing; hotelId
     * goes into the payload of both requests built here.
     */
    var hotelId: String? = ""
    var apiKeyHotel: String? = ""
    var hotelName: String? = ""

    /**
     * Static state shared by every instance of this activity and reachable from other classes
     * without one; it is not reset when an instance is destroyed.
     */
    companion object {
        /**
         * Backing list of the item adapter. onGetDataItemResto appends each loaded batch to it, so
         * the spinner listener clears it before loading another restaurant.
         */
        var listItemRestoAll = ArrayList<ItemsResponse>()
        /**
         * Second copy of the loaded items, filled and cleared together with listItemRestoAll.
         * Search in filter scans it and both sort methods reorder it in place, so its order is the
         * order in which search results come.
         */
        var listItemRestoAllBackup = ArrayList<ItemsResponse>()
        /**
         * Nothing here adds to it; it is bound when a search has no match and while a restaurant's
         * menu is loading.
         */
        var listItemRestoAllEmpty = ArrayList<ItemsResponse>()
        /**
         * Also receives every batch that onGetDataItemResto appends.
         */
        var listItemRestoAllTampung = ArrayList<ItemsResponse>()

        /**
         * Order lines rebuilt from preferences by each loadDataOrderRestaurant; lines with
         * quantity 0 are left out.
         */
        private val data = ArrayList<ItemDetailRestoResponse>()
        /**
         * Label of the order button; onCreate assigns it right after setContentView, and
         * loadDataOrderRestaurant writes the cart summary into it.
         */
        lateinit var txtMyRequest: TextView
        /**
         * Set in init to the running activity. loadDataOrderRestaurant reads preferences through
         * it, so calling that method before any instance has run init throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var myContext: Context
        /**
         * Totals rebuilt by loadDataOrderRestaurant, which resets them to zero at its start:
         * totalHargaItem sums itemHargaTotal times quantity, totalPrice sums price times quantity
         * before any discount, and totalTax and totalService sum the per-item tax and service
         * amounts.
         */
        var totalHargaItem: Double = 0.0
        var totalDiskon: String = "0"
        var totalTax = 0f
        var totalService = 0f
        var totalPrice = 0

        /**
         * Cart slot picked by the last loadDataOrderRestaurant; 1 until that method runs.
         */
        var dataIndexCart: Int = 1

        /**
         * Finds the cart slot of the selected restaurant, reads its items from preferences,
         * applies discount, service and tax per item, rebuilds data and the static totals, and
         * writes the order button label. It reads the files dataCartOrder, restoCode and
         * dataRestoOrder followed by the slot number. It runs on the caller's thread and sets the
         * text of txtMyRequest, so it has to be called on the main thread.
         */
        fun loadDataOrderRestaurant() {
            Log.e("TAG", "loadDataOrderRestaurant")
            data.clear()
            totalPrice = 0
            totalTax = 0f
            totalService = 0f
            totalHargaItem = 0.0
            var totalSubtotal = 0
            var discountItem = 0.0
            var discount = totalDiskon.toInt()
            totalSubtotal = 0
            var dataRestoOrder: SharedPreferences? = null

            val sharedPreferencesDataRestoCodeCart: SharedPreferences =
                myContext.getSharedPreferences("dataCartOrder", Context.MODE_PRIVATE)
            // Number of cart slots, numbered from 1; a missing key counts as one slot.
            val totalCart= sharedPreferencesDataRestoCodeCart.getString("dataSizeCart", "1")!!.toInt()

            Log.e("TAG", "Restaurant Activity - Total Cart : " + totalCart)

            val sharedPreferencesDataRestoCode =
                myContext.getSharedPreferences("restoCode", Context.MODE_PRIVATE)
            // Code saved by the spinner listener in init; empty when no restaurant has been picked
            // yet.
            val  myrestoCode= sharedPreferencesDataRestoCode.getString("code", "").toString()

            // find the cart slot that belongs to the selected restaurant
            dataIndexCart = totalCart + 1
            // For example, with totalCart 3 and only restoCode2 equal to the selected code,
            // dataIndexCart becomes 2; with no match it stays 4.
            for (x in 1 .. totalCart) {
                Log.e("TAG", "Restaurant Activity - restoCode : " + myrestoCode)
                Log.e("TAG", "Restaurant Activity - dataRestoCodeCart : " + sharedPreferencesDataRestoCodeCart.getString("restoCode"+x, "-"))
                // Every slot from 1 to totalCart is checked, so if several slots hold the same
                // code, the last one wins. If none matches, dataIndexCart stays on the next, still
                // empty slot, where the restaurant's first Add puts its cart.
                if(sharedPreferencesDataRestoCodeCart.getString("restoCode"+x, "-") == myrestoCode){
                    dataIndexCart = x
                    Log.e("TAG", "Restaurant Activity - dataIndexCart : " + dataIndexCart)
                }
            }

            // Each cart slot has its own preferences file, named dataRestoOrder plus the slot
            // number, whose item keys carry an index from 0 to dataSize - 1.
            dataRestoOrder =
                    myContext.getSharedPreferences("dataRestoOrder" + dataIndexCart, Context.MODE_PRIVATE)
            val dataSize = dataRestoOrder.getString("dataSize", "0")!!.toInt()
            // The range includes dataSize itself; a position with no stored price and quantity
            // reads "0" and adds nothing.
            for (index in 0..dataSize) {
                Log.e("TAG", "DETAIL DATA SIZE : " + dataSize)
                Log.e("TAG", "DETAIL DATA SIZE - Index : " + index)
                val price = dataRestoOrder.getString("itemPrice" + index, "0")!!.toInt()
                val quantity = dataRestoOrder.getString("itemQuantity" + index, "0")!!.toInt()
                totalSubtotal += price * quantity
            }

            Log.e("TAG", "loadDataOrder -  totalDiskon: " + totalDiskon)
            Log.e("TAG", "loadDataOrder -  totalSubtotal: " + totalSubtotal)
            // discount as a share of the subtotal
            discountItem = totalDiskon.toDouble() / totalSubtotal.toDouble()
            Log.e("TAG", "loadDataOrder - discountItem : " + discountItem)

            // Builds one order line per stored item and adds its amounts to the totals; unlike the
            // loop above, this range stops at dataSize - 1.
            for (index in 0..dataSize-1) {
                val itemModel = ItemDetailRestoResponse()

                // Price times quantity as an Int, before discount.
                var totalItemTampung =
                    dataRestoOrder.getString("itemPrice" + index, "0")!!.toInt() * dataRestoOrder.getString(
                        "itemQuantity" + index, "0"
                    )!!.toInt()

                // Uses itemHargaTotal instead of itemPrice; only totalHargaItem, and through it
                // the amount on the button, comes from this value.
                var totalPriceTampung =
                    dataRestoOrder.getString("itemHargaTotal" + index, "0")!!.toDouble() * dataRestoOrder.getString(
                        "itemQuantity" + index, "0"
                    )!!.toDouble()
                // Discount comes first, then service on the discounted amount, then tax on the
                // discounted amount plus service. For example, price 20000 and quantity 2 give
                // 40000; a ratio of 0.1 leaves 36000; service 10 adds 3600 for 39600; tax 11 on
                // that gives 4356.
                var totalPriceAfterTampung = totalItemTampung - (discountItem * totalItemTampung)
                var totalServiceTampung = (dataRestoOrder.getString(
                    "itemService" + index, "0")!!.toFloat() / 100) * totalPriceAfterTampung
                var totalPriceAfterServiceTampung = totalPriceAfterTampung + totalServiceTampung
                var totalTaxTampung = (dataRestoOrder.getString(
                    "itemTax" + index, "0")!!.toFloat() / 100) * totalPriceAfterServiceTampung

                itemModel.id = dataRestoOrder.getString("itemId" + index, "")
                itemModel.price = dataRestoOrder.getString("itemPrice" + index, "0")?.toInt()
                itemModel.quantity =
                    dataRestoOrder.getString("itemQuantity" + index, "0")?.toInt()
                itemModel.specifications =
                    dataRestoOrder.getString("itemSpecifications" + index, "")
                itemModel.modifiers = dataRestoOrder.getString("itemModifiers" + index, "")
                itemModel.name = dataRestoOrder.getString("itemName" + index, "")
                Log.e("TAG", "loadDataOrder - index : " + index)
                Log.e("TAG", "loadDataOrder - itemModel.name : " + dataRestoOrder.getString("itemName" + index, ""))
                itemModel.photos = dataRestoOrder.getString("itemPhoto" + index, "")
                itemModel.index = dataRestoOrder.getString("itemIndex" + index, "")?.toInt()

                itemModel.tax = dataRestoOrder.getString("itemTax" + index, "")?.toDouble()
                itemModel.taxId = dataRestoOrder.getString("itemTaxId" + index, "")?.toInt()
                // toInt drops the fraction, so a tax of 4356.9 is stored as 4356, while
                // serviceValue gets the unrounded amount.
                itemModel.taxValue = totalTaxTampung.toInt()
                itemModel.service = dataRestoOrder.getString("itemService" + index, "")?.toDouble()
                itemModel.serviceId =
                    dataRestoOrder.getString("itemServiceId" + index, "")?.toInt()
                itemModel.serviceValue = totalServiceTampung

                // A line with quantity 0 is not listed; with a finite discount ratio all its
                // amounts are zero, so the totals do not change either.
                if(itemModel.quantity != 0) {
                    data.add(itemModel)
                }

                totalPrice += totalItemTampung
                totalHargaItem += totalPriceTampung
                totalTax = (totalTax + totalTaxTampung).toFloat()
                totalService = (totalService + totalServiceTampung).toFloat()

            }

            var convertHargaItems = totalPrice.toString()
            var convertHargaItemService = totalService.toString()
            var convertHargaItemTax = totalTax.toString()
            setCurrencyFormat(convertHargaItems)
            setCurrencyFormat(convertHargaItemService)
            setCurrencyFormat(convertHargaItemTax)
            var setTotalBayar = totalPrice
            // The label amount is totalHargaItem truncated to a whole number, not totalPrice.
            var convertTotalPrice = totalHargaItem.toInt().toString()
            var totalPriceCurrency  = setCurrencyFormat(convertTotalPrice)

            Log.e("TAG", "loadDataOrder -  totalBayar: " + setTotalBayar)
            Log.e("TAG", "loadDataOrder -  totalPrice: " + totalPrice)
            // The test uses totalPrice, so an empty cart, or one whose lines all have quantity 0,
            // shows only ORDER NOW.
            if (totalPrice == 0) {
                txtMyRequest.text =
                    "ORDER NOW"
            } else {
                // The restaurant name comes from the same restoCode file as the code that picked
                // the slot. For example, totalHargaItem 43956.0 becomes "43956", is formatted as
                // "43,956.00" in an English locale, and shows as "43,956".
                val sharedPreferencesRestoCode =
                    myContext.getSharedPreferences("restoCode", Context.MODE_PRIVATE)
                var restoName = sharedPreferencesRestoCode.getString("name", "").toString()
                // drop the decimal part (".00") of the formatted amount
                txtMyRequest.text =
                    "ORDER NOW | Rp. ${totalPriceCurrency.substring(0,totalPriceCurrency.length - 3)} | ${restoName}"
            }
        }

        /**
         * Parses amount as a Double, which throws NumberFormatException on non-numeric text, and
         * formats it with thousands grouping and exactly two decimals in the default locale's
         * symbols; "1234567.5" becomes "1,234,567.50" in an English locale. DecimalFormat rounds
         * half-even, so "2.125" gives "2.12".
         */
        fun setCurrencyFormat(amount: String): String {
            var currency = ""
            val valueTampung: Double?
            valueTampung = amount.toDouble()
            currency = DecimalFormat("###,###,##0.00").format(valueTampung)

            return currency
        }
    }

    /**
     * Sections and items of the current restaurant, copied from the last responses handled by
     * onGetDataResto and onGetDataItemResto.
     */
    private var listCategoriResto = arrayListOf<SectionResponse>()
    private var dataCategoriResto: List<SectionResponse>? = null
    private var dataItemRestoAll: List<ItemsResponse>? = null
    /**
     * Replaced by each onGetDataItemResto and onReloadDataItem; update, filterList and
     * notifyDataSetChanged reach the screen only when called on the instance currently bound to
     * rvRestoAll.
     */
    private lateinit var listItemRestoAdapter: ListItemRestoAdapter

    /**
     * Order matters here: the action bar is styled first, setContentView must come before
     * findViewById, and the adapter is created before init so the sort methods never meet an unset
     * lateinit, even before any item arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar!!.title = "Restaurant"
        val sharedPreferencesMobileConfig = getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        // "FF40C4FF" is the default and marks an unset color; any other value is a hex color
        // without the leading # and is parsed below, where text that parseColor cannot read throws
        // IllegalArgumentException.
        val colorMobile = sharedPreferencesMobileConfig.getString("colorPrimary", "FF40C4FF").toString()
        if (colorMobile != "FF40C4FF") {
            supportActionBar!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#" + colorMobile)))
        }

        setContentView(R.layout.activity_restaurant)
        txtMyRequest = findViewById(R.id.txtMyRequest)
        listItemRestoAdapter = ListItemRestoAdapter(listItemRestoAll, 0)
        init()
    }

    /**
     * Binds views and listeners, reads hotel data, colors the screen and starts loading the
     * restaurant list; onCreate calls it after creating the adapter.
     */
    fun init() {
        myContext = this
        btnBack = findViewById(R.id.btnBack)
        btnOrderNow = findViewById(R.id.btnOrderNow)
        spinnerRestoName = findViewById(R.id.spinnerRestoName)

        llNoData = findViewById(R.id.llNoData)
        llListResto = findViewById(R.id.llListResto)
        llLoadData = findViewById(R.id.llLoadData)
        constraintLayoutBanner = findViewById(R.id.constraintLayoutBanner)

        btnBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Runs AppCompatActivity's onBackPressed directly, the same handling the back key
                // gets, since this class does not override it.
                super@RestaurantActivity.onBackPressed()
            }

        })

        val sharedPreferences: SharedPreferences =
            getSharedPreferences("detailHotelService", Context.MODE_PRIVATE)
        hotelId = sharedPreferences.getString("hotelId", "-")
        hotelName = sharedPreferences.getString("hotelName", "-")
        apiKeyHotel = sharedPreferences.getString("apiKeyHotel", "-")
        Log.e("TAG", "INIT HOTEL ID : " + hotelId)

        val sharedPreferencesMobileConfig: SharedPreferences =
            getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        val colorMobile: String = sharedPreferencesMobileConfig.getString("colorPrimary", "FF40C4FF").toString()

        // A configured color tints both the order button and the banner; otherwise both get one
        // fixed default color.
        if (colorMobile != "FF40C4FF") {
            btnOrderNow.setBackgroundColor(Color.parseColor("#" + colorMobile))
            constraintLayoutBanner.setBackgroundDrawable(ColorDrawable(Color.parseColor("#" + colorMobile))
            )
        } else {
            btnOrderNow.setBackgroundColor(Color.parseColor("#FF039BE5"))
            constraintLayoutBanner.setBackgroundDrawable(ColorDrawable(Color.parseColor("#FF039BE5")))
        }

        spinnerRestoName.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            // Runs for the spinner's first selection after an adapter is set, and for each pick
            // after that.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // the "No restaurant available" placeholder has no code
                if (position >= restoCode.size) {
                    return
                }
                // Shows only the loading panel and resets the label, since the previous
                // restaurant's items and cart total no longer apply.
                llNoData.visibility = View.GONE
                llListResto.visibility = View.GONE
                findViewById<RecyclerView>(R.id.rvResto).visibility = View.GONE
                txtMyRequest.text =
                    "ORDER NOW"
                findViewById<RecyclerView>(R.id.rvRestoAll).visibility = View.GONE
                llLoadData.visibility = View.VISIBLE
                // Binds a fresh adapter with item count 0 while the new menu loads.
                onReloadDataItem(listItemRestoAllEmpty, 0)

                val sharedPreferences: SharedPreferences =
                    getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                val token = sharedPreferences.getString("accessToken", " ")
                val userId = sharedPreferences.getString("userId", " ")

                // The session carries the user id and the current time in UTC as yyyy-MM-dd
                // HH:mm:ss.
                val dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                val timestamp = dtf.withZone(ZoneOffset.UTC).format(Instant.now())

                val session = SessionResponse()
                session.userId = userId
                session.timestamp = timestamp

                val roomRequest = RoomRequest()
                roomRequest.session = session

                Log.e("TAG", "RESTO : " + restoCode[position])

                // commit writes synchronously, so code and name are in the restoCode file before
                // the request starts; loadDataOrderRestaurant picks the cart slot and the label
                // name from them.
                var data = getSharedPreferences("restoCode", Context.MODE_PRIVATE).edit()
                data.putString("code", restoCode[position])
                data.putString("name", restoName[position])
                data.commit()

                // onGetDataItemResto appends, so both lists are emptied first to keep the previous
                // restaurant's items out.
                listItemRestoAll.clear()
                listItemRestoAllBackup.clear()
                dataIndexAll = 0
                getResto(roomRequest, token.toString(), restoCode.get(position))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Clears everything in the detailVoucherResto preferences before opening the order detail
        // screen.
        btnOrderNow.setOnClickListener {
            val detailCartOrderResto =
                getSharedPreferences("detailVoucherResto", Context.MODE_PRIVATE).edit()
            detailCartOrderResto.clear()
            detailCartOrderResto.commit()
            goToDetailOrderRestaurant()
        }

        // Layout managers are set before any adapter arrives; rvResto holds sections and
        // rvRestoAll holds items.
        findViewById<RecyclerView>(R.id.rvResto).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvResto).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvRestoAll).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvRestoAll).layoutManager = LinearLayoutManager(this)

        val sharedPreferencesUserLogin: SharedPreferences =
            getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val token = sharedPreferencesUserLogin.getString("accessToken", " ")
        val userId = sharedPreferencesUserLogin.getString("userId", " ")

        val dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        val timestamp = dtf.withZone(ZoneOffset.UTC).format(Instant.now())

        val session = SessionResponse()
        session.userId = userId
        session.timestamp = timestamp

        val roomRequest = RoomRequest()
        roomRequest.session = session

        // The list request runs in the background; the spinner is filled when it returns.
        getListResto(roomRequest, token.toString())
    }

    /**
     * Reset to 0 each time a restaurant is picked.
     */
    var dataIndexAll = 0

    /**
     * Rebuilds the spinner from a restaurant list: an empty list shows the no-data panel and one
     * placeholder entry, otherwise there is one entry per restaurant. restoName, restoCode and
     * listListResto are cleared first, so each call replaces the previous list.
     */
    fun onGetDataListResto(data: List<PayloadRestoResponse>) {
        restoName.clear()
        restoCode.clear()
        listListResto.clear()
        if (data.isEmpty()) {
            llNoData.visibility = View.VISIBLE
            llLoadData.visibility = View.GONE

            // restoCode stays empty, so when the spinner selects this entry at position 0 the
            // listener returns at once and no menu is requested.
            restoName.add("No restaurant available")
            val spinnerArrayAdapter = ArrayAdapter(
                this,
                android.R.layout.simple_list_item_1, restoName
            )
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinnerRestoName.adapter = spinnerArrayAdapter
        } else {
            Log.e("TAG", "DATA MY REQUEST : " + data.size)

            dataListResto = data

            listListResto.clear()
            if (dataListResto != null) {
                listListResto.addAll(dataListResto!!)
            }

            // A restaurant with a null name or null code adds nothing to that list.
            for (itemRestoName in listListResto) {
                itemRestoName.name?.let { restoName.add(it) }
                itemRestoName.code?.let { restoCode.add(it) }
            }

            val spinnerArrayAdapter = ArrayAdapter(
                this,
                android.R.layout.simple_list_item_1, restoName
            )
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            // Setting the adapter makes the spinner select position 0, which runs the listener in
            // init and loads the first restaurant's menu.
            spinnerRestoName.adapter = spinnerArrayAdapter

            val sharedPreferences: SharedPreferences =
                getSharedPreferences("userLogin", Context.MODE_PRIVATE)
            val token = sharedPreferences.getString("accessToken", " ")
            val userId = sharedPreferences.getString("userId", " ")

            val dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            val timestamp = dtf.withZone(ZoneOffset.UTC).format(Instant.now())

            val session = SessionResponse()
            session.userId = userId
            session.timestamp = timestamp

            val roomRequest = RoomRequest()
            roomRequest.session = session

            // The loading panel is hidden here; the spinner listener shows it again when it starts
            // a menu request.
            llLoadData.visibility = View.GONE
        }
    }

    /**
     * Appends a batch of items to listItemRestoAll and both copies, binds a new adapter over
     * listItemRestoAll with sizeItem, and shows rvRestoAll. An empty batch shows the no-data panel
     * and hides rvRestoAll without touching the lists.
     */
    fun onGetDataItemResto(data: List<ItemsResponse>, sizeItem: Int) {
        if (data.isEmpty()) {
            llNoData.visibility = View.VISIBLE
            llLoadData.visibility = View.GONE
            findViewById<RecyclerView>(R.id.rvRestoAll).visibility = View.GONE
        } else {
            Log.e("TAG", "DATA MY REQUEST : " + data.size)
            // Items replace sections on screen: rvRestoAll is shown and rvResto hidden.
            findViewById<RecyclerView>(R.id.rvRestoAll).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvResto).visibility = View.GONE

            dataItemRestoAll = data

            if (dataItemRestoAll != null) {
                // Appends rather than replaces; a caller starting a new restaurant must clear the
                // lists first, as the spinner listener does.
                listItemRestoAll.addAll(dataItemRestoAll!!)
            }

            if (dataItemRestoAll != null) {
                listItemRestoAllBackup.addAll(dataItemRestoAll!!)
            }

            if (dataItemRestoAll != null) {
                listItemRestoAllTampung.addAll(dataItemRestoAll!!)
            }

            // The new adapter becomes the target of later sort and search calls.
            listItemRestoAdapter = ListItemRestoAdapter(listItemRestoAll, sizeItem)
            findViewById<RecyclerView>(R.id.rvRestoAll).adapter = listItemRestoAdapter
            listItemRestoAdapter.setOnItemClickCallback(object : ListItemRestoAdapter.OnItemClickCallback {
                override fun onItemClicked(data: ItemsResponse?) {
                }
            })

            llNoData.visibility = View.GONE
            llLoadData.visibility = View.GONE
        }
    }

    /**
     * Copies the menu sections into listCategoriResto and binds them to rvResto, which is hidden
     * in both branches; an empty list shows the no-data panel instead.
     */
    fun onGetDataResto(data: List<SectionResponse>) {
        if (data.isEmpty()) {
            llNoData.visibility = View.VISIBLE
            llLoadData.visibility = View.GONE
            findViewById<RecyclerView>(R.id.rvResto).visibility = View.GONE
        } else {
            Log.e("TAG", "DATA MY REQUEST : " + data.size)
            findViewById<RecyclerView>(R.id.rvResto).visibility = View.GONE

            dataCategoriResto = data

            listCategoriResto.clear()
            if (dataCategoriResto != null) {
                listCategoriResto.addAll(dataCategoriResto!!)
            }

            // The click callbacks set on both adapters do nothing.
            val listRestoAdapter = ListCategoriRestoAdapter(listCategoriResto)
            findViewById<RecyclerView>(R.id.rvResto).adapter = listRestoAdapter
            listRestoAdapter.setOnItemClickCallback(object : ListCategoriRestoAdapter.OnItemClickCallback {
                override fun onItemClicked(data: SectionResponse?) {
                }
            })

            llNoData.visibility = View.GONE
            llLoadData.visibility = View.GONE
        }
    }

    /**
     * Posts {"session": {"userId", "timestamp"}, "payload": {"hotelId"}} as JSON with the access
     * token. A successful response goes to onGetDataListResto on the main thread, an error
     * response shows its message field in dialogError, and an exception shows a fixed error text.
     */
    fun getListResto(room: RoomRequest, accessToken: String) {
        var sessionJson = JSONObject()
        sessionJson.put("userId", room.session?.userId)
        sessionJson.put("timestamp", room.session?.timestamp)
        var payloadJson = JSONObject()
        payloadJson.put("hotelId", hotelId)

        var jsonObject = JSONObject()
        jsonObject.put("session", sessionJson)
        jsonObject.put("payload", payloadJson)

        val requestBody = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        var response: Response<*>? = null
        // Network work runs on the IO dispatcher, and every view change is launched on
        // Dispatchers.Main, because views may only be touched on the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val responseBody = api.getListResto(requestBody, accessToken)
                if (responseBody.isSuccessful) {
                    Log.e("TAG", "SUCCSESS getListResto : " + responseBody.body().toString())
                    response = responseBody
                    launch(Dispatchers.Main) {
                        findViewById<RecyclerView>(R.id.rvResto).visibility = View.GONE
                        onGetDataListResto(responseBody.body()!!.payload)
                    }
                } else {
                    if (responseBody != null) {
                        Log.d(
                            "TAG",
                            "FAILED getListResto : $responseBody"
                        )
                        launch(Dispatchers.Main) {
                            // The error body is expected to be a JSON object with a message field.
                            val error = responseBody.errorBody()!!.string()
                            val errorBodyResponse = JSONObject(error)
                            dialogError(errorBodyResponse.getString("message"))
                            return@launch
                        }
                        response = null
                    }
                }
            } catch (e: Exception) {
                // Any exception thrown by the request, such as a network failure, ends here, and
                // the dialog shows a fixed text.
                Log.d("TAG", "ERROR getListResto: ${e.message}${e.stackTrace}")
                launch(Dispatchers.Main) {
                    dialogError("Sorry, internal error. Please report to our partner")
                    return@launch
                }
                response = null
            }
        }

    }

    /**
     * Sends the same body as getListResto with the restaurant code added to the payload, to
     * getRestoLoadMore. Sections of a successful response go to onGetDataResto on the main thread,
     * and errors are shown as in getListResto.
     */
    fun getResto(room: RoomRequest, accessToken: String, codeResto: String) {
        var sessionJson = JSONObject()
        sessionJson.put("userId", room.session?.userId)
        sessionJson.put("timestamp", room.session?.timestamp)
        var payloadJson = JSONObject()
        payloadJson.put("hotelId", hotelId)
        payloadJson.put("code", codeResto)

        var jsonObject = JSONObject()
        jsonObject.put("session", sessionJson)
        jsonObject.put("payload", payloadJson)

        val requestBody = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        var response: Response<*>? = null
        // After the try, getRestoCoroutine runs whether the request succeeded or failed, still on
        // the IO dispatcher, with the same request body and a fresh, empty Ref.ObjectRef.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val responseBody = api.getRestoLoadMore(requestBody, accessToken)
                if (responseBody.isSuccessful) {
                    Log.e("TAG", "SUCCSESS getRestoLoadMore : " + responseBody.body().toString())
                    response = responseBody
                    launch(Dispatchers.Main) {
                        findViewById<RecyclerView>(R.id.rvResto).visibility = View.GONE
                        // A successful response without a payload or section list shows no data.
                        onGetDataResto(responseBody.body()?.payload?.menuSectionListId ?: emptyList())

                    }
                } else {
                    if (responseBody != null) {
                        Log.d(
                            "TAG",
                            "FAILED getRestoLoadMore : $responseBody"
                        )
                        launch(Dispatchers.Main) {
                            val error = responseBody.errorBody()!!.string()
                            val errorBodyResponse = JSONObject(error)
                            dialogError(errorBodyResponse.getString("message"))
                            return@launch
                        }
                        response = null
                    }
                }
            } catch (e: Exception) {
                Log.d("TAG", "ERROR getRestoLoadMore: ${e.message}${e.stackTrace}")
                launch(Dispatchers.Main) {
                    dialogError("Sorry, internal error. Please report to our partner")
                    return@launch
                }
                response = null
            }
            // The menu's items come with its sections, which getRestoCoroutine loads and shows.
            getRestoCoroutine(Ref.ObjectRef(), accessToken, requestBody)
        }
    }

    /**
     * Shows a modal alert titled Warning with the message and an OK button that only dismisses it;
     * each caller here runs it on the main dispatcher.
     */
    fun dialogError(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK", { dialog, _ -> dialog.dismiss() })
        builder.setMessage(msg)
        builder.show()
    }

    /**
     * Same dialog as dialogError, but titled Success.
     */
    fun dialogSuccess(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Success")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK", { dialog, _ -> dialog.dismiss() })
        builder.setMessage(msg)
        builder.show()
    }

    /**
     * Shows only the loading panel, hiding both lists and the no-data and list panels.
     */
    fun showRestoLoading() {
        llNoData.visibility = View.GONE
        llListResto.visibility = View.GONE
        findViewById<RecyclerView>(R.id.rvResto).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rvRestoAll).visibility = View.GONE
        llLoadData.visibility = View.VISIBLE
    }

    /**
     * Opens DetailOrderRestaurantActivity without extras.
     */
    fun goToDetailOrderRestaurant() {
        val intent = Intent(this, DetailOrderRestaurantActivity::class.java)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The filter action opens the sort sheet; every item, the filter action included, still goes
     * to the superclass, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        if (item.itemId == R.id.actionFilter) {
            showFilter()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Sort choices kept across openings of the sheet: filterName and filterPrice choose the key
     * and ascending the direction. The defaults sort by name in ascending order.
     */
    var filterName: Boolean = true
    var filterPrice: Boolean = false
    var ascending: Boolean = true
    /**
     * Shows the sort sheet with the current choices highlighted. Taps on name, price, ascending or
     * descending change the fields at once, even if the sheet is then dismissed without Submit;
     * Submit applies them through sortAndFilter.
     */
    fun showFilter() {
        var bottomSheet = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        val bottomSheetView: View = LayoutInflater.from(applicationContext).inflate(
            R.layout.layout_bottom_show_filter_resto,
            findViewById<LinearLayout>(R.id.bottomSheetShowFilterEvent)
        )

        val sharedPreferencesMobileConfig = getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        val colorMobile = sharedPreferencesMobileConfig.getString("colorPrimary", "FF40C4FF").toString()
        Log.e("TAG", "colorPrimary : " + colorMobile)

        // An unselected option gets the plain background and text colors; a selected one gets the
        // highlight background and contrasting text.
        if (filterName == false) {
            bottomSheetView.findViewById<LinearLayout>(R.id.llName)
                .setBackgroundColor(Color.parseColor("#FFFFFFFF"))
            bottomSheetView.findViewById<TextView>(R.id.txtName)
                .setTextColor(Color.parseColor("#FF000000"))
        } else {
            var gradientDrawable = GradientDrawable()
            gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"))
            if (colorMobile != "FF40C4FF") {
                gradientDrawable.setStroke(1, Color.parseColor("#" + colorMobile))
            } else {
                gradientDrawable.setStroke(1, Color.parseColor("#FF000000"))
            }
            bottomSheetView.findViewById<LinearLayout>(R.id.llName)
                .setBackgroundDrawable(gradientDrawable)
            bottomSheetView.findViewById<LinearLayout>(R.id.llName)
                .setBackgroundColor(Color.parseColor("#FF039BE5"))
            bottomSheetView.findViewById<TextView>(R.id.txtName)
                .setTextColor(Color.parseColor("#FFFFFFFF"))
        }

        if (filterPrice == false) {
            bottomSheetView.findViewById<LinearLayout>(R.id.llPrice)
                .setBackgroundColor(Color.parseColor("#FFFFFFFF"))
            bottomSheetView.findViewById<TextView>(R.id.txtPrice)
                .setTextColor(Color.parseColor("#FF000000"))
        } else {
            var gradientDrawable = GradientDrawable()
            gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"))
            if (colorMobile != "FF40C4FF") {
                gradientDrawable.setStroke(1, Color.parseColor("#" + colorMobile))
            } else {
                gradientDrawable.setStroke(1, Color.parseColor("#FF000000"))
            }
            bottomSheetView.findViewById<LinearLayout>(R.id.llPrice)
                .setBackgroundDrawable(gradientDrawable)
            bottomSheetView.findViewById<LinearLayout>(R.id.llPrice)
                .setBackgroundColor(Color.parseColor("#FF039BE5"))
            bottomSheetView.findViewById<TextView>(R.id.txtPrice)
                .setTextColor(Color.parseColor("#FFFFFFFF"))
        }

        // The direction pair always shows exactly one option selected: descending when ascending
        // is false, ascending otherwise.
        if (ascending == false) {
            bottomSheetView.findViewById<LinearLayout>(R.id.llAscending)
                .setBackgroundColor(Color.parseColor("#FFFFFFFF"))
            bottomSheetView.findViewById<TextView>(R.id.txtAZ)
                .setTextColor(Color.parseColor("#FF000000"))

            var gradientDrawable = GradientDrawable()
            gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"))
            if (colorMobile != "FF40C4FF") {
                gradientDrawable.setStroke(1, Color.parseColor("#" + colorMobile))
            } else {
                gradientDrawable.setStroke(1, Color.parseColor("#FF000000"))
            }
            bottomSheetView.findViewById<LinearLayout>(R.id.llDescending)
                .setBackgroundDrawable(gradientDrawable)
            bottomSheetView.findViewById<LinearLayout>(R.id.llDescending)
                .setBackgroundColor(Color.parseColor("#FF039BE5"))
            bottomSheetView.findViewById<TextView>(R.id.txtZA)
                .setTextColor(Color.parseColor("#FFFFFFFF"))
        } else {
            bottomSheetView.findViewById<LinearLayout>(R.id.llDescending)
                .setBackgroundColor(Color.parseColor("#FFFFFFFF"))
            bottomSheetView.findViewById<TextView>(R.id.txtZA)
                .setTextColor(Color.parseColor("#FF000000"))

            var gradientDrawable = GradientDrawable()
            gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"))
            if (colorMobile != "FF40C4FF") {
                gradientDrawable.setStroke(1, Color.parseColor("#" + colorMobile))
            } else {
                gradientDrawable.setStroke(1, Color.parseColor("#FF000000"))
            }
            bottomSheetView.findViewById<LinearLayout>(R.id.llAscending)
                .setBackgroundDrawable(gradientDrawable)
            bottomSheetView.findViewById<LinearLayout>(R.id.llAscending)
                .setBackgroundColor(Color.parseColor("#FF039BE5"))
            bottomSheetView.findViewById<TextView>(R.id.txtAZ)
                .setTextColor(Color.parseColor("#FFFFFFFF"))
        }

        // Choosing name clears price, so these taps keep exactly one sort key set.
        bottomSheetView.findViewById<LinearLayout>(R.id.llName)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    filterName = true
                    filterPrice = false
                    bottomSheetView.findViewById<LinearLayout>(R.id.llPrice)
                        .setBackgroundColor(Color.parseColor("#FFFFFFFF"))
                    bottomSheetView.findViewById<TextView>(R.id.txtPrice)
                        .setTextColor(Color.parseColor("#FF000000"))

                    var gradientDrawable = GradientDrawable()
                    gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"))
                    if (colorMobile != "FF40C4FF") {
                        gradientDrawable.setStroke(1, Color.parseColor("#" + colorMobile))
                    } else {
                        gradientDrawable.setStroke(1, Color.parseColor("#FF000000"))
                    }
                    bottomSheetView.findViewById<LinearLayout>(R.id.llName)
                        .setBackgroundDrawable(gradientDrawable)
                    bottomSheetView.findViewById<LinearLayout>(R.id.llName)
                        .setBackgroundColor(Color.parseColor("#FF039BE5"))
                    bottomSheetView.findViewById<TextView>(R.id.txtName)
                        .setTextColor(Color.parseColor("#FFFFFFFF"))
                }
            })

        // Choosing price clears name.
        bottomSheetView.findViewById<LinearLayout>(R.id.llPrice)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    filterName = false
                    filterPrice = true
                    bottomSheetView.findViewById<LinearLayout>(R.id.llName)
                        .setBackgroundColor(Color.parseColor("#FFFFFFFF"))
                    bottomSheetView.findViewById<TextView>(R.id.txtName)
                        .setTextColor(Color.parseColor("#FF000000"))

                    var gradientDrawable = GradientDrawable()
                    gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"))
                    if (colorMobile != "FF40C4FF") {
                        gradientDrawable.setStroke(1, Color.parseColor("#" + colorMobile))
                    } else {
                        gradientDrawable.setStroke(1, Color.parseColor("#FF000000"))
                    }
                    bottomSheetView.findViewById<LinearLayout>(R.id.llPrice)
                        .setBackgroundDrawable(gradientDrawable)
                    bottomSheetView.findViewById<LinearLayout>(R.id.llPrice)
                        .setBackgroundColor(Color.parseColor("#FF039BE5"))
                    bottomSheetView.findViewById<TextView>(R.id.txtPrice)
                        .setTextColor(Color.parseColor("#FFFFFFFF"))
                }
            })

        bottomSheetView.findViewById<LinearLayout>(R.id.llAscending)
            .setOnClickListener(object : View.OnClickListener {
                // Each tap sets ascending, so tapping the already-highlighted option keeps it; the
                // two options always show opposite states.
                override fun onClick(v: View?) {
                    ascending = true
                    if (ascending == false) {
                        bottomSheetView.findViewById<LinearLayout>(R.id.llAscending)
                            .setBackgroundColor(Color.parseColor("#FFFFFFFF"))
                        bottomSheetView.findViewById<TextView>(R.id.txtAZ)
                            .setTextColor(Color.parseColor("#FF000000"))

                        var gradientDrawable = GradientDrawable()
                        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"))
                        if (colorMobile != "FF40C4FF") {
                            gradientDrawable.setStroke(1, Color.parseColor("#" + colorMobile))
                        } else {
                            gradientDrawable.setStroke(1, Color.parseColor("#FF000000"))
                        }
                        bottomSheetView.findViewById<LinearLayout>(R.id.llDescending)
                            .setBackgroundDrawable(gradientDrawable)
                        bottomSheetView.findViewById<LinearLayout>(R.id.llDescending)
                            .setBackgroundColor(Color.parseColor("#FF039BE5"))
                        bottomSheetView.findViewById<TextView>(R.id.txtZA)
                            .setTextColor(Color.parseColor("#FFFFFFFF"))
                    } else {
                        bottomSheetView.findViewById<LinearLayout>(R.id.llDescending)
                            .setBackgroundColor(Color.parseColor("#FFFFFFFF"))
                        bottomSheetView.findViewById<TextView>(R.id.txtZA)
                            .setTextColor(Color.parseColor("#FF000000"))

                        var gradientDrawable = GradientDrawable()
                        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"))
                        if (colorMobile != "FF40C4FF") {
                            gradientDrawable.setStroke(1, Color.parseColor("#" + colorMobile))
                        } else {
                            gradientDrawable.setStroke(1, Color.parseColor("#FF000000"))
                        }
                        bottomSheetView.findViewById<LinearLayout>(R.id.llAscending)
                            .setBackgroundDrawable(gradientDrawable)
                        bottomSheetView.findViewById<LinearLayout>(R.id.llAscending)
                            .setBackgroundColor(Color.parseColor("#FF039BE5"))
                        bottomSheetView.findViewById<TextView>(R.id.txtAZ)
                            .setTextColor(Color.parseColor("#FFFFFFFF"))
                    }
                }
            })

        bottomSheetView.findViewById<LinearLayout>(R.id.llDescending)
            .setOnClickListener(object : View.OnClickListener {
                // Like the ascending option, a tap here sets descending.
                override fun onClick(v: View?) {
                    ascending = false
                    if (ascending == false) {
                        bottomSheetView.findViewById<LinearLayout>(R.id.llAscending)
                            .setBackgroundColor(Color.parseColor("#FFFFFFFF"))
                        bottomSheetView.findViewById<TextView>(R.id.txtAZ)
                            .setTextColor(Color.parseColor("#FF000000"))

                        var gradientDrawable = GradientDrawable()
                        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"))
                        if (colorMobile != "FF40C4FF") {
                            gradientDrawable.setStroke(1, Color.parseColor("#" + colorMobile))
                        } else {
                            gradientDrawable.setStroke(1, Color.parseColor("#FF000000"))
                        }
                        bottomSheetView.findViewById<LinearLayout>(R.id.llDescending)
                            .setBackgroundDrawable(gradientDrawable)
                        bottomSheetView.findViewById<LinearLayout>(R.id.llDescending)
                            .setBackgroundColor(Color.parseColor("#FF039BE5"))
                        bottomSheetView.findViewById<TextView>(R.id.txtZA)
                            .setTextColor(Color.parseColor("#FFFFFFFF"))
                    } else {
                        bottomSheetView.findViewById<LinearLayout>(R.id.llDescending)
                            .setBackgroundColor(Color.parseColor("#FFFFFFFF"))
                        bottomSheetView.findViewById<TextView>(R.id.txtZA)
                            .setTextColor(Color.parseColor("#FF000000"))

                        var gradientDrawable = GradientDrawable()
                        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"))
                        if (colorMobile != "FF40C4FF") {
                            gradientDrawable.setStroke(1, Color.parseColor("#" + colorMobile))
                        } else {
                            gradientDrawable.setStroke(1, Color.parseColor("#FF000000"))
                        }
                        bottomSheetView.findViewById<LinearLayout>(R.id.llAscending)
                            .setBackgroundDrawable(gradientDrawable)
                        bottomSheetView.findViewById<LinearLayout>(R.id.llAscending)
                            .setBackgroundColor(Color.parseColor("#FF039BE5"))
                        bottomSheetView.findViewById<TextView>(R.id.txtAZ)
                            .setTextColor(Color.parseColor("#FFFFFFFF"))
                    }
                }
            })

        // Sorts and closes the sheet; the sort reads the flags as the taps left them.
        bottomSheetView.findViewById<Button>(R.id.btnSubmit)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    sortAndFilter()
                    bottomSheet.dismiss()
                }
            })

        // A new sheet and view are built on every call, so the content is set each time.
        bottomSheet.setContentView(bottomSheetView)
        bottomSheet.show()
    }

    /**
     * Called when the search text is cleared: sorts listItemRestoAllBackup by name in the current
     * direction, even when price is chosen, and shows the whole backup through update on the
     * current adapter. sortBy is stable, so items with equal names keep their previous relative
     * order.
     */
    fun ReloadsortAndFilter() {
            if (ascending == true) {
                if (listItemRestoAllBackup.size > 1) {
                    listItemRestoAllBackup.sortBy { it.name }
                }
            } else {
                if (listItemRestoAllBackup.size > 1) {
                    listItemRestoAllBackup.sortByDescending { it.name }
                }
            }

            Log.e("TAG", "sortAndFilter0 : ")
            Log.e("TAG", "sortAndFilter1 : " + listItemRestoAllBackup.size)
            listItemRestoAdapter.update(listItemRestoAllBackup)
            listItemRestoAdapter.notifyDataSetChanged()
            Log.e("TAG", "sortAndFilter2")
            findViewById<RecyclerView>(R.id.rvResto).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rvRestoAll).visibility = View.VISIBLE
    }

    /**
     * Sorts listItemRestoAllBackup in place by name or price, in the direction set by ascending,
     * then shows the rows already shown in that order. With sortBy, null names or prices come
     * first in ascending order and last in descending order.
     */
    fun sortAndFilter() {
        // Only the flag pair decides the key; with both flags false nothing is sorted, and the
        // rows are still shown again below.
        if (ascending == true) {
            //filter Name
            if (filterName == true && filterPrice == false) {
                if (listItemRestoAllBackup.size > 1) {
                    listItemRestoAllBackup.sortBy { it.name }
                }
            }
            //filter Name and Price
            else if (filterName == true && filterPrice == true) {
                // Both flags set sorts by price; the taps in showFilter never set both.
                if (listItemRestoAllBackup.size > 1) {
                    listItemRestoAllBackup.sortBy { it.price }
                }
            }
            //filter Price
            else if ((filterName == true || filterPrice == true) && filterName == false && filterPrice == true
            ) {
                if (listItemRestoAllBackup.size > 1) {
                    listItemRestoAllBackup.sortBy { it.price }
                }
            }


        } else {
            //filter Name
            if (filterName == true && filterPrice == false) {
                if (listItemRestoAllBackup.size > 1) {
                    listItemRestoAllBackup.sortByDescending { it.name }
                }
            }
            //filter Name and Price
            else if (filterName == true && filterPrice == true) {
                if (listItemRestoAllBackup.size > 1) {
                    listItemRestoAllBackup.sortByDescending { it.price }
                }
            }
            //filter Price
            else if ((filterName == true || filterPrice == true) && filterName == false && filterPrice == true
            ) {
                if (listItemRestoAllBackup.size > 1) {
                    listItemRestoAllBackup.sortByDescending { it.price }
                }
            }

        }

        Log.e("TAG", "sortAndFilter0 : ")
        Log.e("TAG", "sortAndFilter1 : " + listItemRestoAllBackup.size)
        // The rows shown (all items, or the matches of a search) are shown in the sorted order.
        listItemRestoAdapter.update(ArrayList(listItemRestoAllBackup.filter { it in listItemRestoAll }))
        Log.e("TAG", "sortAndFilter2")
        findViewById<RecyclerView>(R.id.rvResto).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rvRestoAll).visibility = View.VISIBLE
        Toast.makeText(this, "Filter is succesfull", Toast.LENGTH_SHORT).show()
    }

    /**
     * Inflates the search menu and wires its SearchView so each text change filters the items;
     * returning true shows the menu. menu!! throws if no menu is passed.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.search_menu, menu)
        val searchItem: MenuItem = menu!!.findItem(R.id.actionSearch)
        val searchView: SearchView = searchItem.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                findViewById<RecyclerView>(R.id.rvResto).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rvRestoAll).visibility = View.VISIBLE
                // Runs on every keystroke and rebuilds the adapter each time.
                filter(newText)

                // With empty text, filter has already matched every backup item; then the backup
                // is re-sorted by name, and filterClear binds a new adapter showing every item of
                // listItemRestoAll, which is the adapter left on screen.
                if (newText.isEmpty()) {
                    ReloadsortAndFilter()
                    filterClear("")
                }

                // false leaves the SearchView to handle the change as it would by default.
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

        })
        return true
    }

    /**
     * Hides rvRestoAll, binds a new adapter built over listItemRestoAll with sizeItem, and shows
     * the list again. dataList is not handed to the adapter, so callers that want other rows call
     * filterList on the new adapter afterwards, as filter and filterClear do.
     */
    fun onReloadDataItem(dataList: ArrayList<ItemsResponse>, sizeItem: Int) {
        findViewById<RecyclerView>(R.id.rvRestoAll).visibility = View.GONE
        listItemRestoAdapter = ListItemRestoAdapter(listItemRestoAll, sizeItem)
        findViewById<RecyclerView>(R.id.rvRestoAll).adapter = listItemRestoAdapter
        listItemRestoAdapter.setOnItemClickCallback(object : ListItemRestoAdapter.OnItemClickCallback {
            override fun onItemClicked(data: ItemsResponse?) {
            }
        })

        findViewById<RecyclerView>(R.id.rvRestoAll).visibility = View.VISIBLE
    }

    /**
     * Matches items of the whole menu whose name contains text, ignoring case. An empty result
     * binds an empty list with size 0.
     */
    private fun filter(text: String) {
        val filterdNames: ArrayList<ItemsResponse> = ArrayList()
        for (s in listItemRestoAllBackup) {
            //if the existing elements contains the search input
            if (s.name.toString().toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                Log.e("TAG", "ADA ")
                filterdNames.add(s)
            }
        }

        // onReloadDataItem must come before filterList, since it replaces listItemRestoAdapter,
        // and a filterList on the old instance would not reach the screen.
        if (filterdNames.isEmpty()) {
            onReloadDataItem(listItemRestoAllEmpty, 0)
            listItemRestoAdapter.filterList(listItemRestoAllEmpty)
            listItemRestoAdapter.notifyDataSetChanged()
        } else {
            onReloadDataItem(filterdNames, filterdNames.size)
            listItemRestoAdapter.filterList(filterdNames)
            listItemRestoAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Keeps the items of listItemRestoAll whose name contains text, without the empty-result case
     * of filter; called with "" it keeps them all, since every string contains "".
     */
    private fun filterClear(text: String) {
        val filterdNames: ArrayList<ItemsResponse> = ArrayList()
        for (s in listItemRestoAll) {
            //if the existing elements contains the search input
            if (s.name.toString().toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                Log.e("TAG", "ADA ")
                filterdNames.add(s)
            }
        }

        onReloadDataItem(filterdNames, filterdNames.size)
        listItemRestoAdapter.filterList(filterdNames)
        listItemRestoAdapter.notifyDataSetChanged()
    }
}

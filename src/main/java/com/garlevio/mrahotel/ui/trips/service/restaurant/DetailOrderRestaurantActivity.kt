/*
 * Shows a guest's restaurant cart, works out a discount, service charge and tax for each item, and
 * submits the order, opening a payment page when the server accepts it. The cart lives in
 * SharedPreferences. "dataCartOrder" holds the store count and the store codes, and each
 * "dataRestoOrder<n>" file holds indexed item keys such as price, quantity, tax and service
 * percentages, and ids. loadDataOrder, which first calls loadTotalSubAllResto, rebuilds the shared
 * data list and the running totals and writes the summary texts; onResume and item clicks rerun
 * it. Pay Now reruns it and then calls createOrderMultiple, which relies on the all-store subtotal
 * it leaves, builds one JSON entry per store and posts them on an IO coroutine.
 */
package com.garlevio.mrahotel.ui.trips.service.restaurant

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.model.SessionResponse
import com.garlevio.mrahotel.model.detailresto.ItemDetailRestoResponse
import com.garlevio.mrahotel.model.room.RoomRequest
import com.garlevio.mrahotel.ui.adapter.ListDetailRestoItemAdapter
import java.text.DecimalFormat
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.android.synthetic.main.activity_detail_order_restaurant.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response

class DetailOrderRestaurantActivity : AppCompatActivity() {
    /**
     * Items shown in rvDetailItem. Each adapter made by onGetDataDetailResto is given this same
     * list instance, and loadDataOrder clears and refills it, keeping only items whose quantity is
     * not 0.
     */
    private val data = ArrayList<ItemDetailRestoResponse>()
    /**
     * Retrofit service behind both order calls; its calls are run with blocking execute() inside
     * IO coroutines.
     */
    val api          = ApiFactory.apiService
    /**
     * Running totals in whole currency units. totalPrice is the undiscounted sum of price times
     * quantity; totalTax and totalService sum per-item charges worked out on the discounted
     * amount.
     */
    var totalPrice   = 0
    var totalTax     = 0.0
    var totalService = 0.0
    /**
     * Sum of price times quantity over every store file, set by loadTotalSubAllResto. The
     * fixed-amount discount share in both loadDataOrder and createOrderMultiple divides by it, so
     * it must be filled before either of them runs.
     */
    var totalSubtotalAllResto = 0

    private lateinit var txtDeliveryContact: EditText
    private lateinit var tvComplete1: TextView
    private lateinit var tvComplete2: TextView
    private lateinit var txtPayNow: TextView
    private lateinit var btnPayNow: RelativeLayout
    private lateinit var btnAddMore: RelativeLayout
    private lateinit var btnVoucher: RelativeLayout

    private lateinit var llDiscount: LinearLayout
    private lateinit var txtVoucherName: TextView
    private lateinit var txtDiskon: TextView
    private lateinit var txtSubtotal: TextView
    private lateinit var txtTotal: TextView
    private lateinit var txtTotalTax: TextView
    private lateinit var txtTotalService: TextView

    var idRoom      = ""
    var idNumber    = ""
    var roomNumber  = ""
    var restoCode   = ""
    /**
     * Voucher discount amount held as a string; "0" means no voucher and hides the discount row.
     * onResume loads it from "detailVoucherResto", an item click resets only this in-memory copy,
     * and createOrderMultiple rereads the stored value for every store.
     */
    var totalDiskon = "0"
    var nominalDiskon = ""
    /**
     * A value of "%" makes nominalDiskon a percentage; any other value, including the "0" default,
     * takes the fixed-amount path, where the discount is split in proportion to each store's
     * subtotal.
     */
    var tipeDiskon  = ""
    /**
     * Sent as voucherCode only in orders that carry a discount.
     */
    var voucherCode = "-"

    /**
     * Filled from "detailHotelService" in init, falling back to "-" when a key is absent; hotelId
     * goes into every order entry.
     */
    var hotelId : String?     = ""
    var apiKeyHotel : String? = ""
    var hotelName : String?   = ""

    /**
     * Hides the action bar, loads the layout, wires the back arrow and runs init; the !! throws if
     * the theme provides no action bar. onResume follows and recomputes the cart once more.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // hide Action Bar
        supportActionBar!!.hide()

        setContentView(R.layout.activity_detail_order_restaurant)

        val back: ImageView = findViewById(R.id.btnBack)
        back.setOnClickListener {
            super.onBackPressed()
        }

        init()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Reads the hotel, room and restaurant ids from SharedPreferences, binds the views, applies
     * the configured button colour, fills the summary and wires the buttons. The views must be
     * bound before loadDataOrder runs, because it writes to them.
     */
    fun init(){
        rvDetailItem.setHasFixedSize(true)
        rvDetailItem.layoutManager = LinearLayoutManager(this)

        val getDataDetailHotel: SharedPreferences = getSharedPreferences("detailHotelService", Context.MODE_PRIVATE)
        hotelId       = getDataDetailHotel.getString("hotelId", "-")
        hotelName     = getDataDetailHotel.getString("hotelName", "-")
        apiKeyHotel   = getDataDetailHotel.getString("apiKeyHotel", "-")

        val getDataRoom : SharedPreferences = getSharedPreferences("dataRoom", Context.MODE_PRIVATE)
        // idRoom, idNumber and roomNumber read as "" when absent; idNumber and roomNumber go into
        // every order entry.
        this.idRoom       = getDataRoom.getString("id", "").toString()
        this.idNumber     = getDataRoom.getString("idNumber", "").toString()
        this.roomNumber   = getDataRoom.getString("roomNumber", "").toString()

        Log.e("TAG", "ID NUMBER : $idRoom")
        Log.e("TAG", "ROOM NUMBER : $roomNumber")

        val getDataResto : SharedPreferences = getSharedPreferences("restoCode", Context.MODE_PRIVATE)
        this.restoCode    = getDataResto.getString("code", "").toString()

        tvComplete1           = findViewById(R.id.tvComplete1)
        tvComplete2           = findViewById(R.id.tvComplete2)
        txtPayNow             = findViewById(R.id.txtPayNow)
        btnPayNow             = findViewById(R.id.btnPayNow)
        btnAddMore            = findViewById(R.id.btnAddMore)
        btnVoucher            = findViewById(R.id.btnVoucher)

        llDiscount            = findViewById(R.id.llDiscount)
        txtVoucherName        = findViewById(R.id.txtVoucherName)
        txtDiskon             = findViewById(R.id.txtDiskon)
        txtTotal              = findViewById(R.id.txtTotal)
        txtSubtotal           = findViewById(R.id.txtSubtotal)
        txtTotalTax           = findViewById(R.id.txtTotalTax)
        txtTotalService       = findViewById(R.id.txtTotalService)

        txtDeliveryContact    = findViewById(R.id.txtDeliveryContact)

        val sharePreference: SharedPreferences = getSharedPreferences("mobileConfig",
            Context.MODE_PRIVATE)
        // Any stored value other than the default is treated as hex digits without the '#', e.g.
        // "FF3F51B5" becomes "#FF3F51B5" in AARRGGBB form. Color.parseColor throws
        // IllegalArgumentException on anything that is not a valid colour.
        var colorprimary = sharePreference.getString("colorPrimary", "FF40C4FF")

        if (!colorprimary.equals("FF40C4FF")){
            var hexColorPrimary = "#" + colorprimary
            btnPayNow.setBackgroundColor(Color.parseColor(hexColorPrimary))
        }

        // Fills data and the totals before the adapter below is created over the same list.
        loadDataOrder()
        onGetDataDetailResto()

        // Quick replies for the delivery note: the first copies its label and appends a fixed
        // closing phrase, and the second copies its label unchanged.
        tvComplete1.setOnClickListener {
            val text = tvComplete1.text.toString()
            txtDeliveryContact.setText("$text. Terimakasih")
        }

        tvComplete2.setOnClickListener {
            val text = tvComplete2.text
            txtDeliveryContact.setText(text)
        }

        btnAddMore.setOnClickListener {
            super.onBackPressed()
        }

        btnVoucher.setOnClickListener {
            val dataVoucher = getSharedPreferences("detailVoucherResto", Context.MODE_PRIVATE)
            val editorData = dataVoucher.edit()
                // The current undiscounted total is written with commit, which writes
                // synchronously, so the value is stored before the voucher screen starts.
                editorData.putString("total",totalPrice.toString())
            editorData.commit()

            goToVoucher()
        }

        btnPayNow.setOnClickListener {
            val deliveryContact = txtDeliveryContact.text

            // Checks the raw text, so a note made only of spaces still passes.
            if(deliveryContact.isEmpty()){
                dialogError("Please Add Delivery Information")
            }else{
                val getDataLogin: SharedPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                val accessToken = getDataLogin.getString("accessToken", " ")
                val userId      = getDataLogin.getString("userId", " ")
                // UTC timestamp which, together with the stored userId, forms the session sent
                // with the request.
                val timestamp   = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                    .withZone(ZoneOffset.UTC)
                    .format(Instant.now())

                val session         = SessionResponse()
                    session.userId      = userId
                    session.timestamp   = timestamp

                val getDataCreateOrder: RoomRequest = RoomRequest()
                    getDataCreateOrder.session = session

                // Recomputes the totals and totalSubtotalAllResto from the stored cart, so the
                // zero check below and the discount shares in createOrderMultiple see current
                // values.
                loadDataOrder()

                // A cart whose items all have quantity 0 sums to 0 and is refused here.
                if(totalPrice == 0){
                    dialogError("Please Add More Quantity of Items")
                }else{
                    createOrderMultiple(getDataCreateOrder, accessToken.toString())
                }

            }

        }
    }

    /**
     * Parses amount as a double and formats it with grouping and exactly two decimals, e.g.
     * "12500" gives "12,500.00"; the separators follow the default locale. Callers drop the last
     * three characters to show whole units, so 1234.567 formats as "1,234.57" and is displayed as
     * "1,234", which cuts the fraction instead of rounding. A non-numeric amount throws
     * NumberFormatException.
     */
    fun setCurrencyFormat(amount : String): String {
        var valueFormat = amount.toDouble()
        var formatter: DecimalFormat = DecimalFormat("###,###,##0.00")
        var format = formatter.format(valueFormat)

        return format
    }

    /**
     * Runs every time this screen comes back to the front, so after the voucher screen closes it
     * rereads the voucher values, rebuilds the list and totals, and then sets the discount row.
     */
    override fun onResume() {
        super.onResume()

        val getDataDiskon : SharedPreferences = getSharedPreferences("detailVoucherResto", Context.MODE_PRIVATE)
        voucherCode   = getDataDiskon.getString("voucherCode", "-").toString()
        // The defaults give "0" for the amount, nominal value and type when no voucher was chosen.
        // With those values the type takes the fixed-amount path, and 0 over the all-store
        // subtotal gives a share of 0.
        totalDiskon   = getDataDiskon.getString("totalDiskon", "0").toString()
        nominalDiskon = getDataDiskon.getString("nominalDiskon", "0").toString()
        tipeDiskon    = getDataDiskon.getString("tipeDiskon", "0").toString()

        val setDiskon = setCurrencyFormat(totalDiskon)

        data.clear()

        // A fresh adapter, with its item callback, over the cleared list, which loadDataOrder then
        // refills.
        onGetDataDetailResto()

        loadDataOrder()

        // Only the exact string "0" hides the row. Any other value is shown, e.g. "5000" displays
        // as "Rp. 5,000".
        if(totalDiskon.equals("0")){
            llDiscount.visibility = View.GONE
        }else{
            txtVoucherName.text = "Discount"
            txtDiskon.text = "Rp. ${setDiskon.substring(0, setDiskon.length-3)}"
            llDiscount.visibility = View.VISIBLE
        }

    }

    @SuppressLint("SetTextI18n")
    fun goToVoucher(){
        val goToVoucher = Intent(this, VoucherActivity::class.java)
        startActivity(goToVoucher)
    }

    /**
     * A click on any item that is not null drops the in-memory discount to "0", hides the discount
     * row and recomputes. The stored voucher is left as it is, so the next onResume reads it back.
     */
    @SuppressLint("SetTextI18n")
    fun onGetDataDetailResto(){
        val detailRestoItemAdapter = ListDetailRestoItemAdapter(data)
            rvDetailItem.adapter = detailRestoItemAdapter

        detailRestoItemAdapter.setOnItemClickCallback(object : ListDetailRestoItemAdapter.OnItemClickCallback {
            override fun onItemClicked(dataList: ItemDetailRestoResponse?) {
                if (dataList != null) {
                    Log.e("TAG", "DOR - onGetDataDetailResto")
                    totalDiskon = "0"
                    llDiscount.visibility = View.GONE
                    loadDataOrder()
                }

            }
        })
    }

    /**
     * Sums price times quantity over the store files "dataRestoOrder0" through "dataRestoOrder<n>"
     * inclusive, where n is dataSizeCart (default "1"), into totalSubtotalAllResto. It also clears
     * the list and zeroes the other totals. For example, dataSizeCart "2" reads three files, and a
     * file with no "dataSize" counts as 0 items and adds nothing.
     */
    fun loadTotalSubAllResto(){
        data.clear()
        totalPrice   = 0
        totalSubtotalAllResto = 0
        totalTax     = 0.0
        totalService = 0.0

        // fails early when the stored discount is not a whole number
        totalDiskon.toInt()

        val getDataSizeCart : SharedPreferences = getSharedPreferences("dataCartOrder", Context.MODE_PRIVATE)
        val totalSizeCart = getDataSizeCart.getString("dataSizeCart", "1")?.toInt()

        Log.e("TAG", "total Size Cart : $totalSizeCart")

        for (idx in 0..totalSizeCart!!){
            var dataList = getSharedPreferences("dataRestoOrder$idx", Context.MODE_PRIVATE)
            val totalSize = dataList.getString("dataSize", "0")?.toInt()

            var totalSubtotal   = 0

            // Subtracting 1 gives an empty range when a store has 0 items.
            for (idx in 0..totalSize!!-1) {
                val price = dataList.getString("itemPrice$idx", "0")?.toInt()
                val itemQty = dataList.getString("itemQuantity$idx", "0")?.toInt()
                // Int product, so a large price times quantity wraps around without any error; a
                // stored value that is not an integer throws NumberFormatException.
                val subtotalAdd = price!! * itemQty!!

                totalSubtotal   = totalSubtotal + subtotalAdd
            }

            Log.e("TAG", "loadDataOrder -  totalDiskon: $totalDiskon")
            Log.e("TAG", "loadDataOrder -  totalSubtotal: $totalSubtotal")

            this.totalSubtotalAllResto = totalSubtotalAllResto + totalSubtotal

        }

    }

    /**
     * Recomputes the displayed cart. It refreshes totalSubtotalAllResto, then walks the same store
     * files again. Each item gets a discounted base, a service charge on that base and tax on the
     * base plus service; the item goes into data and its amounts into the totals, and the summary
     * texts are written. totalPrice, totalTax and totalService keep growing across stores, so the
     * texts written after the last store show the whole cart.
     */
    @SuppressLint("SetTextI18n")
    fun loadDataOrder(){
        data.clear()
        totalPrice   = 0

        // Must run first, because the fixed-amount discount share below divides by the all-store
        // subtotal it sets.
        loadTotalSubAllResto()

        totalTax     = 0.0
        totalService = 0.0

        // fails early when the stored discount is not a whole number
        totalDiskon.toInt()

        var dataList : SharedPreferences

        val getDataSizeCart : SharedPreferences = getSharedPreferences("dataCartOrder", Context.MODE_PRIVATE)
        val totalSizeCart = getDataSizeCart.getString("dataSizeCart", "1")?.toInt()

        Log.e("TAG", "total Size Cart : $totalSizeCart")

        for (idx in 0..totalSizeCart!!){
            dataList = getSharedPreferences("dataRestoOrder$idx", Context.MODE_PRIVATE)
            val totalSize = dataList.getString("dataSize", "0")?.toInt()

            var totalSubtotal   = 0

            for (idx in 0..totalSize!!-1) {
                var price = dataList.getString("itemPrice$idx", "0")?.toInt()
                var itemQty = dataList.getString("itemQuantity$idx", "0")?.toInt()
                var subtotalAdd = price!! * itemQty!!

                totalSubtotal   = totalSubtotal + subtotalAdd
            }

            /////////////////////////// Load Diskon ////////////////////////////////////

            Log.e("TAG", "loadDataOrder -  totalDiskon: $totalDiskon")
            Log.e("TAG", "loadDataOrder -  totalSubtotal: $totalSubtotal")
            Log.e("TAG", "loadDataOrder -  totalSubtotalAllResto: $totalSubtotalAllResto")

            val discountItem : Double?

            if(tipeDiskon.equals("%")){
                // discountItem is the fraction taken off each item's subtotal. For "%" it works
                // out to nominalDiskon/100, e.g. 10 gives 0.1, but a store subtotal of 0 makes it
                // 0/0, which is NaN. Otherwise it is the stored amount over the all-store
                // subtotal, e.g. 5000 of 50000 gives 0.1, so every store bears the same share.
                discountItem = ((totalSubtotal.toDouble() * (nominalDiskon.toDouble() / 100)) / totalSubtotal.toDouble())
            }else{
                discountItem = (totalDiskon.toDouble() / totalSubtotalAllResto.toDouble())
            }

            Log.e("TAG", "DETAIL DATA SIZE : $totalSize")

            Log.e("TAG", "loadDataOrder - discountItem : $discountItem")

            for (idx in 0..totalSize!!-1) {
                val item = ItemDetailRestoResponse()

                var itemPrice = dataList.getString("itemPrice$idx", "0")?.toInt()
                var itemSpecQty = dataList.getString("itemQuantity$idx", "0")?.toInt()
                val subtotalItem : Int? = if (itemPrice != null) itemPrice * itemSpecQty!! else null
                // The discounted base is the subtotal times (1 - share). For example, price 20000,
                // quantity 2 and a share of 0.1 give 40000 - 4000 = 36000.
                var discountNominApply : Double? =
                    if (subtotalItem != null) (subtotalItem.toDouble() - (discountItem * subtotalItem.toDouble())) else null
                Log.e("TAG", "loadDataOrder - discountNominalItem : $discountNominApply")

                var totalPriceService : Double? = null

                if(discountNominApply !=null) {
                    val getItemService = dataList.getString("itemService$idx", "0")?.toDouble()
                    // Service is a percentage of the discounted base: 5 on 36000 gives 1800.
                    totalPriceService = (discountNominApply * (getItemService!! / 100))
                }

                // A NaN share makes both the base and the service NaN; this string check turns the
                // service into 0 so the totals stay numeric.
                if(totalPriceService.toString().equals("NaN")){
                    totalPriceService = 0.0
                }

                Log.e("TAG", "loadDataOrder - itemService : " + dataList.getString("itemService$idx", "0"))

                var totalPriceTax : Double? = null

                if(discountNominApply !=null) {
                    /////////////////////// Tax ///////////////////////////
                    val itemTax = dataList.getString("itemTax$idx","0")?.toDouble()
                    // Tax applies to the base plus service: 10 on 36000 + 1800 gives 3780.
                    totalPriceTax = (discountNominApply + totalPriceService!!) * (itemTax!!/100)
                    /////////////////////////////////////////////////////////////////
                }

                // A NaN base still carries NaN through the tax, so the tax is cleared to 0 here as
                // well.
                if(totalPriceTax.toString().equals("NaN")){
                    totalPriceTax = 0.0
                }

                /////////////////////////// Load value data list detail pay ///////////////////////////////

                item.id         = dataList.getString("itemId$idx", "")
                item.price      = dataList.getString("itemPrice$idx", "0")?.toInt()
                item.quantity   = dataList.getString("itemQuantity$idx", "0")?.toInt()
                item.specifications = dataList.getString("itemSpecifications$idx", "")
                item.modifiers  = dataList.getString("itemModifiers$idx", "")

                item.name       = dataList.getString("itemName$idx", "")
                item.photos     = dataList.getString("itemPhoto$idx", "")

                // Each item must have itemIndex, itemTaxId and itemServiceId stored as integers
                // and itemTax and itemService as numbers, because their "" defaults do not parse
                // and throw NumberFormatException.
                val itemIndex: String? = dataList.getString("itemIndex$idx", "")
                item.index  = itemIndex?.toInt()

                val tax: String? = dataList.getString("itemTax$idx", "")
                item.tax     = tax?.toDouble()

                val taxId: String? = dataList.getString("itemTaxId$idx", "")
                item.taxId   = taxId?.toInt()

                // Cut to whole units, so 3780.9 would be stored as 3780, while serviceValue keeps
                // its fraction.
                item.taxValue = totalPriceTax!!.toInt()

                val service: String? = dataList.getString("itemService$idx", "")
                item.service = service?.toDouble()

                val serviceId: String? = dataList.getString("itemServiceId$idx", "")
                item.serviceId = serviceId?.toInt()

                item.serviceValue    = totalPriceService!!

                /////////////////////////////////////////////////////////////////

                if(item.quantity != 0){
                    // Zero-quantity items are kept out of the list. Their subtotal, service and
                    // tax are all 0, so adding them to the totals below changes nothing.
                    data.add(item)
                }

                totalPrice = totalPrice + subtotalItem!!
                totalTax   = totalTax + totalPriceTax
                totalService = totalService + totalPriceService

            }

            Log.e("TAG", "loadDataOrder - totalTax : $totalTax")
            Log.e("TAG", "loadDataOrder - totalService : $totalService")

            /////////////////////////////////////////////////////
            var setCurrencyTotalPrice = setCurrencyFormat(totalPrice.toString())
            var setCurrencyTotalService = setCurrencyFormat(totalService.toString())
            var setCurrencyTotalTax = setCurrencyFormat(totalTax.toString())

            var totalBayar  = 0.0
            // The payable total is the subtotal less the stored discount amount, plus tax and
            // service, for example 40000 - 4000 + 3780 + 1800 = 41580, which is shown as "Rp.
            // 41,580". Tax and service were already worked out on the discounted base.
            if(totalDiskon.equals("0")){
                totalBayar  = totalPrice.toDouble() + totalTax + totalService
            }else{
                totalBayar  = (totalPrice - totalDiskon.toInt()).toDouble() + totalTax + totalService
            }

            var setCurrencyTotalPay = setCurrencyFormat(totalBayar.toString())

            Log.e("TAG", "loadDataOrder -  totalBayar: $totalBayar")

            txtTotalTax.text = "Rp. ${setCurrencyTotalTax.substring(0, setCurrencyTotalTax.length-3)}"
            txtTotalService.text = "Rp. ${setCurrencyTotalService.substring(0, setCurrencyTotalService.length-3)}"
            txtSubtotal.text = "Rp. ${setCurrencyTotalPrice.substring(0, setCurrencyTotalPrice.length-3)}"

            txtTotal.text = "Rp. ${setCurrencyTotalPay.substring(0, setCurrencyTotalPay.length-3)}"

            // When the payable total shows as zero, the label reads "0 Items" in place of an
            // amount; otherwise it repeats the total text.
            if(txtTotal.text == "Rp. " ||txtTotal.text == "Rp. 0"){
                txtPayNow.text = "PAY NOW | 0 Items"
            }else{
                txtPayNow.text   = "PAY NOW | ${txtTotal.text}"
            }

        }

    }

    /**
     * Stores the payment page value under "webView" in "paynowDetail" with a synchronous commit,
     * then starts PayNowDetailRestoActivity, so the value is on disk before that screen opens.
     */
    fun goToPayNow(webView: String){
        val dataPayNow = getSharedPreferences("paynowDetail", Context.MODE_PRIVATE)
        val editorPayNow : SharedPreferences.Editor = dataPayNow.edit()
            editorPayNow.putString("webView", webView)
        editorPayNow.commit()

        val goToPayNow = Intent(this, PayNowDetailRestoActivity::class.java)
        startActivity(goToPayNow)
    }

    /**
     * Builds and posts the multi-store order. It reads the store files "dataRestoOrder1" through
     * "dataRestoOrder<n>" and their "restoCode<n>" entries, recomputing each store's items and
     * charges the way loadDataOrder does. A store gets a payload entry only if it has an item with
     * quantity above 0. The totals are reset for each store, so afterwards they hold the last
     * store's values.
     */
    fun createOrderMultiple(room: RoomRequest, accessToken: String) {
        val sessionJson      = JSONObject()
            sessionJson.put("userId", room.session?.userId)
            sessionJson.put("timestamp", room.session?.timestamp)

        var dataList : SharedPreferences   = getSharedPreferences("dataCartOrder", Context.MODE_PRIVATE)
        var sizeCart = dataList.getString("dataSizeCart", "1")?.toInt()

        Log.e("TAG", "createOrderMultiple - totalSubtotalAllResto : $totalSubtotalAllResto")

        // fails early when the stored discount is not a whole number
        totalDiskon.toInt()

        var  payload        = JSONArray()
        for (idx in 1..sizeCart!!) {

            this.totalTax     = 0.0
            this.totalService = 0.0
            this.totalPrice   = 0

            var dataVoucher             = getSharedPreferences("detailVoucherResto", Context.MODE_PRIVATE)
                // Reread for every store, so a discount dropped by an item click is restored from
                // storage here.
                this.totalDiskon        = dataVoucher.getString("totalDiskon", "0").toString()

            // Local order body for this store. It shadows the list field, which is reached below
            // as this.data.
            var data           = JSONObject()
            var dataItems      = JSONArray()

            Log.e("TAG", "DetailOrderRestoActivity - restoCode : " + dataList.getString("restoCode$idx", "-"))

            var totalSubtotal   = 0

            val getDataList = getSharedPreferences("dataRestoOrder$idx", Context.MODE_PRIVATE)
            val totalSize = getDataList.getString("dataSize", "0")?.toInt()

            for (idx in 0..totalSize!!-1) {
                var price = getDataList.getString("itemPrice$idx", "0")?.toInt()
                var itemQty = getDataList.getString("itemQuantity$idx", "0")?.toInt()
                var subtotalAdd = price!! * itemQty!!

                totalSubtotal   = totalSubtotal + subtotalAdd
            }

            /////////////////////////// Load Diskon ////////////////////////////////////

            Log.e("TAG", "loadDataOrder -  totalDiskon: $totalDiskon")
            Log.e("TAG", "loadDataOrder -  totalSubtotal: $totalSubtotal")

            val discountItem : Double?

            if(tipeDiskon.equals("%")){
                // For "%" the share is nominalDiskon/100, and NaN when the store subtotal is 0.
                // Otherwise it is the voucher's nominal value over the all-store subtotal left by
                // the last loadDataOrder run.
                discountItem = ((nominalDiskon.toDouble() / 100)) * totalSubtotal.toDouble() / totalSubtotal.toDouble()
            }else{
                discountItem = (nominalDiskon.toDouble() / totalSubtotalAllResto.toDouble())
            }

            // This store's part of a fixed-amount discount, e.g. a share of 0.1 on a 20000
            // subtotal gives 2000. Only the fixed-amount branch of the price object uses it.
            val totalDiscount = totalSubtotal * discountItem

            Log.e("TAG", "DETAIL DATA SIZE : $totalSize")

            Log.e("TAG", "loadDataOrder - discountItem : $discountItem")

            var existAddOrder = false

            for (idx in 0..totalSize!!-1) {

                val item = ItemDetailRestoResponse()

                var itemPrice = getDataList.getString("itemPrice$idx", "0")?.toInt()
                var itemSpecQty = getDataList.getString("itemQuantity$idx", "0")?.toInt()
                val subtotalItem : Int? = if (itemPrice != null) itemPrice * itemSpecQty!! else null
                var discountNominApply : Double? =
                    if (subtotalItem != null) (subtotalItem.toDouble() - (discountItem * subtotalItem.toDouble())) else null
                Log.e("TAG", "loadDataOrder - discountNominalItem : $discountNominApply")

                var totalPriceService : Double? = null

                if(discountNominApply !=null){
                    var itemService = getDataList.getString("itemService$idx", "0")?.toDouble()
                    totalPriceService = discountNominApply * (itemService!! / 100)
                }

                if(totalPriceService.toString().equals("NaN")){
                    totalPriceService = 0.0
                }

                var totalPriceTax : Double? = null

                if(discountNominApply !=null) {
                    /////////////////////// Tax ///////////////////////////
                    val itemTax = getDataList.getString("itemTax$idx","0")?.toDouble()
                    totalPriceTax = (discountNominApply + totalPriceService!!) * (itemTax!! / 100)
                    /////////////////////////////////////////////////////////////////
                }

                Log.e("TAG", "loadDataOrder - taxValue : $totalPriceTax")

                if(totalPriceTax.toString().equals("NaN")){
                    totalPriceTax = 0.0
                }

                Log.e("TAG", "createOrderMultiple - serviceValue : $totalPriceService")
                Log.e("TAG", "createOrderMultiple - taxValue : $totalPriceTax")

                /////////////////////////// Load value data list detail pay ///////////////////////////////

                item.id         = getDataList.getString("itemId$idx", "")
                item.price      = getDataList.getString("itemPrice$idx", "0")?.toInt()
                item.quantity   = getDataList.getString("itemQuantity$idx", "0")?.toInt()
                item.specifications = getDataList.getString("itemSpecifications$idx", "")
                item.modifiers      = getDataList.getString("itemModifiers$idx", "")

                item.name       = getDataList.getString("itemName$idx", "")
                item.photos     = getDataList.getString("itemPhoto$idx", "")

                val itemIndex: String? = getDataList.getString("itemIndex$idx", "")
                    item.index  = itemIndex?.toInt()

                val tax: String? = getDataList.getString("itemTax$idx", "")
                    item.tax     = tax?.toDouble()

                val taxId: String? = getDataList.getString("itemTaxId$idx", "")
                    item.taxId   = taxId?.toInt()

                item.taxValue = totalPriceTax!!.toInt()

                val service: String? = getDataList.getString("itemService$idx", "")
                    item.service = service?.toDouble()

                val serviceId: String? = getDataList.getString("itemServiceId$idx", "")
                    item.serviceId = serviceId?.toInt()

                item.serviceValue    = totalPriceService!!

                /////////////////////////////////////////////////////////////////

                if(item.quantity != 0){
                    // Goes into the list field, not into the JSON; the JSON item is built
                    // separately below.
                    this.data.add(item)
                }

                totalPrice = totalPrice + subtotalItem!!
                totalTax   = totalTax + totalPriceTax
                totalService = totalService + totalPriceService

                val subItems = JSONObject()
                    subItems.put("id", getDataList.getString("itemId$idx", "0"))
                    subItems.put("price", getDataList.getString("itemPrice$idx", "0")?.toInt())
                    subItems.put("quantity", getDataList.getString("itemQuantity$idx", "0")?.toInt())
                    subItems.put("specifications", getDataList.getString("itemSpecifications$idx", "-"))
                    subItems.put("modifiers", getDataList.getString("itemModifiers$idx", "-"))
                    subItems.put("urlImage", getDataList.getString("itemPhoto$idx", "-"))
                    subItems.put("name", getDataList.getString("itemName$idx", "-"))
                    subItems.put("tax", getDataList.getString("itemTax$idx", "0")?.toDouble())
                    subItems.put("taxId", getDataList.getString("itemTaxId$idx", "0")?.toInt())

                    // tax and service are sent per unit
                    val itemQuantity = getDataList.getString("itemQuantity$idx", "0")?.toInt()!!
                    // Integer division on the truncated tax: 3780 over quantity 2 gives 1890, and
                    // 3781 over 2 also gives 1890. A quantity of 0 sends 0.
                    var getTaxPerItem = if (itemQuantity != 0) totalPriceTax.toInt() / itemQuantity else 0

                    subItems.put("taxValue", getTaxPerItem)

                    subItems.put("service", getDataList.getString("itemService$idx", "0")?.toDouble())
                    subItems.put("serviceId", getDataList.getString("itemServiceId$idx", "0")?.toInt())

                    if(totalPriceService.toString() == "NaN" || itemQuantity == 0){
                        // A quantity of 0 sends the string "0" in place of a number. Otherwise the
                        // per-unit service keeps its fraction, e.g. 1800 over 2 gives 900.0.
                        subItems.put("serviceValue", "0")
                    }else{
                        subItems.put("serviceValue", totalPriceService/
                                (itemQuantity.toDouble()))
                    }

                // Only items with quantity above 0 go into the order, and a single such item is
                // enough to mark the store for the payload.
                if(getDataList.getString("itemQuantity$idx", "0")?.toInt()!! > 0){
                    dataItems.put(subItems)
                    existAddOrder = true
                }

            }

            val voucher                 = JSONObject()

                if(totalDiskon.equals("0")){
                    // With no discount, total and totalPay both equal price plus tax plus service.
                    var totalBayar: Double = (totalPrice.toDouble() + totalTax + totalService)
                    voucher.put("total", totalBayar)
                    voucher.put("totalTax", totalTax)
                    voucher.put("totalService", totalService)
                    voucher.put("totalPay", (totalPrice.toDouble() + totalTax + totalService))

                }else{
                    var calculateTotalDiskon : Double? = 0.0

                    if(tipeDiskon.equals("%")){
                        // The percentage discount is worked out again from totalPrice, e.g. 10 on
                        // 40000 gives 4000.0, which is cut to an int for the total. The local
                        // totalDiskon shadows the field and is sent as valuesVoucher.
                        val itemDiskon: Double = (nominalDiskon.toDouble() / 100)
                        val totalDiskon: Double = totalPrice.toDouble() * itemDiskon
                        val intNumber: Int = totalDiskon.toInt()

                        calculateTotalDiskon = (totalPrice - intNumber).toDouble()
                        voucher.put("voucherCode", voucherCode)
                        voucher.put("valuesVoucher", totalDiskon)
                        voucher.put("total", (calculateTotalDiskon + totalTax + totalService))
                        voucher.put("totalTax", totalTax)
                        voucher.put("totalService", totalService)
                        voucher.put("totalPay", (calculateTotalDiskon + totalTax + totalService))

                    }else{

                        Log.e("TAG", "TIPE DISKON NOMINAL")

                        // Fixed-amount case: this store's share, totalDiscount, is taken off, and
                        // total and totalPay carry the same amount.
                        calculateTotalDiskon = ((totalPrice.toDouble() - totalDiscount) + totalTax + totalService)

                        voucher.put("voucherCode", voucherCode)
                        voucher.put("valuesVoucher", totalDiscount)
                        voucher.put("total", (totalPrice.toDouble() - totalDiscount + totalTax + totalService))
                        voucher.put("totalTax", totalTax)
                        voucher.put("totalService", totalService)
                        voucher.put("totalPay", calculateTotalDiskon)
                    }

                }

            /////////////////////////////////////////////////////////////////////
            data.put("deliveryLocation", txtDeliveryContact.text.toString())
            data.put("kodeResto", dataList.getString("restoCode$idx", "-"))
            data.put("price", totalPrice)
            // org.json's put replaces an existing key, so "price" ends up holding the voucher
            // object rather than totalPrice.
            data.put("price", voucher)
            data.put("items", dataItems)

            val dataOrder         = JSONObject()
                dataOrder.put("hotelId", hotelId)
                dataOrder.put("id", idNumber)
                dataOrder.put("roomNumber", roomNumber)
                dataOrder.put("userId", room.session?.userId)
                dataOrder.put("data", data)

            // A store with no item above quantity 0 adds nothing. If no store qualifies, the
            // payload array is empty but is still posted.
            if(existAddOrder == true){
                payload.put(dataOrder)
            }

        }

        // The body has the shape {session:{userId,timestamp},
        // payload:[{hotelId,id,roomNumber,userId,data:{deliveryLocation,kodeResto,price,items}}]}.
        val parent          = JSONObject()
            parent.put("session", sessionJson)
            parent.put("payload", payload)

        val json            = parent.toString()
        val dataReq         = json.toRequestBody("application/json".toMediaTypeOrNull())

        var responseItem: Response<*>? = null

        GlobalScope.launch(Dispatchers.IO) {
            try {
                // execute() blocks, hence the IO dispatcher. If it throws (no network),
                // responseItem stays null and the finally block shows the error.
                responseItem = api.createOrderMultipleRestoV2(dataReq).execute()
            } catch (e: Exception) {
                Log.e("TAG", "createOrderMultiple - exception : ${e.message}")
            }
            finally {
                // Only status 200 counts as success; any other code, or an exception that left
                // responseItem null, goes to the error branch.
                if (responseItem?.code() == 200) {
                    val resultJson = responseItem?.body().toString()
                    runOnUiThread {
                        try {
                            // The body's string form must be JSON holding "webView".
                            goToPayNow(JSONObject(resultJson).getString("webView"))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            dialogError("Failed to create order multiple resto. Please try again")
                        }
                    }
                } else {
                    Log.e("TAG", "createOrderMultiple - error : ${responseItem?.code()}")
                    // A refusal's error body carries its reason as "message".
                    val message = try {
                        // If the call threw, responseItem is null and the !! throws, so the catch
                        // supplies the general text. The same happens when the error body is not
                        // JSON or has no "message".
                        JSONObject(responseItem!!.errorBody()!!.string()).getString("message")
                    } catch (e: Exception) {
                        "Failed to create order multiple resto. Please try again"
                    }
                    // Dialogs must be created on the main thread, hence runOnUiThread.
                    runOnUiThread { dialogError(message) }
                }
            }
        }

    }

    /**
     * Posts a single-store order built from the current list and totals. The payload is one object
     * rather than an array, kodeResto is the restoCode read in init, and items come from data,
     * whose taxValue and serviceValue cover the whole line rather than one unit. On status 200 it
     * opens the payment screen; a failure is only logged.
     */
    @Throws(JSONException::class)
    fun createOrder(room: RoomRequest, accessToken: String){

        val sessionJson      = JSONObject()
            sessionJson.put("userId", room.session?.userId)
            sessionJson.put("timestamp", room.session?.timestamp)

        val calculateTotalPay= JSONObject()
        var totalBayar  = 0.0

        if(totalDiskon.equals("0")){
            // Past the "0" check, toInt gives 0, so this is price plus tax plus service; only the
            // branch below adds voucherCode, valuesVoucher and totalPay.
            totalBayar = (totalPrice - totalDiskon.toInt()).toDouble() + totalTax + totalService

            calculateTotalPay.put("total", totalBayar)
            calculateTotalPay.put("totalTax", totalTax)
            calculateTotalPay.put("totalService", totalService)
        }else{
            totalBayar = (totalPrice - totalDiskon.toInt()).toDouble() + totalTax + totalService

            calculateTotalPay.put("total", totalBayar)
            calculateTotalPay.put("totalTax", totalTax)
            calculateTotalPay.put("totalService", totalService)
            calculateTotalPay.put("voucherCode", voucherCode)
            calculateTotalPay.put("valuesVoucher", totalDiskon)
            calculateTotalPay.put("totalPay", totalBayar)
        }

        val data            = JSONObject()
        val dataItems       = JSONArray()

        for (idx in this.data.indices) {
            val subItems = JSONObject()
                subItems.put("id", this.data[idx].id)
                subItems.put("price", this.data[idx].price)
                subItems.put("quantity", this.data[idx].quantity)
                subItems.put("specifications", this.data[idx].specifications)
                subItems.put("modifiers", this.data[idx].modifiers)
                subItems.put("urlImage", this.data[idx].photos)
                subItems.put("name", this.data[idx].name)

                subItems.put("tax", this.data[idx].tax)
                subItems.put("taxId", this.data[idx].taxId)
                subItems.put("taxValue", this.data[idx].taxValue)
                subItems.put("service", this.data[idx].service)
                subItems.put("serviceId", this.data[idx].serviceId)
                subItems.put("serviceValue", this.data[idx].serviceValue)

            dataItems.put(subItems)
        }

        data.put("deliveryLocation", txtDeliveryContact.text.toString())
        data.put("kodeResto", restoCode)
        data.put("price", calculateTotalPay)
        data.put("items", dataItems)

        val dataOrder         = JSONObject()
            dataOrder.put("hotelId", hotelId)
            dataOrder.put("id", idNumber)
            dataOrder.put("roomNumber", roomNumber)
            dataOrder.put("userId", room.session?.userId)
            dataOrder.put("data", data)

        val parent          = JSONObject()
            parent.put("session", sessionJson)
            parent.put("payload", dataOrder)

        val json            = parent.toString()
        val dataReq         = json.toRequestBody("application/json".toMediaTypeOrNull())

        var responseItem: Response<*>? = null

        GlobalScope.launch(Dispatchers.IO) {
            try {
                responseItem = api.createOrderRestoV2(dataReq).execute()
            } catch (e: Exception) {
                Log.e("TAG", "createOrder - exception : ${e.message}")
            }
            finally {
                if (responseItem?.code() == 200) {
                    val resultJson = responseItem?.body().toString()
                    runOnUiThread {
                        try {
                            goToPayNow(JSONObject(resultJson).getString("webView"))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    Log.e("TAG", "createOrder - error : ${responseItem?.code()}")
                }
            }
        }

    }

    /**
     * Single-button warning dialog; OK only closes it.
     */
    fun dialogError(msg: String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { _, _ -> }
        builder.setMessage(msg)
        builder.show()
    }

    /**
     * Same dialog as dialogError, under a different title.
     */
    fun dialogSuccess(msg: String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Sorry")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { _, _ -> }
        builder.setMessage(msg)
        builder.show()
    }

}

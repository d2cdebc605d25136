/*
 * Shows a hotel room booking summary with a list of extras fetched from the server, and submits
 * the booking so the user can go on to payment. onCreate calls init, which reads saved booking
 * details from SharedPreferences, fills the text views, seeds the companion totals and starts
 * loadListExtra; that request's reply feeds onGetDataAccomodation, which fills the RecyclerView.
 * The companion's loadDataOrderRoom rereads the chosen extras from the "dataRoomOrder"
 * preferences, rebuilds dataOrderAccomodation and relabels the payment button, so it depends on
 * init having run first. paymentNow builds a JSON body from the session, booking, vouchers and
 * that extras list, posts it, and on status "000" saves the payment URL and opens
 * PaymentRoomActivity.
 */
package com.garlevio.mrahotel.ui.book.room.detail

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.model.room.AccomodationResponse
import com.garlevio.mrahotel.model.room.PayloadVoucherResponse
import com.garlevio.mrahotel.model.room.RoomResponse
import com.garlevio.mrahotel.ui.adapter.ListAccomodationAdapter
import com.garlevio.mrahotel.ui.book.room.payment.PaymentRoomActivity
import java.text.DecimalFormat
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response

class DetailPemesananActivity : AppCompatActivity() {

    private lateinit var txtTipeHotel      : TextView
    private lateinit var txtJumlahKamar    : TextView
    private lateinit var txtPeriode        : TextView
    private lateinit var txtTotal          : TextView
    private lateinit var llNoData          : LinearLayout
    private lateinit var btnBack           : ImageView
    private lateinit var btnPayment        : RelativeLayout

    /**
     * Backing list handed to the adapter; cleared and refilled on each successful extras reply.
     */
    private val listAccomodation = ArrayList<PayloadVoucherResponse>()
    /**
     * Last non-empty extras list received, kept alongside the adapter's copy.
     */
    private var dataAccomodation : List<PayloadVoucherResponse>? = null
    // The booking and extras requests; cancelled with the screen, so no reply reaches a closed one.
    private val scope = MainScope()

    val api = ApiFactory.apiService
    /**
     * Read in init from the "DetailPemesananRoom" preferences ("-" when absent) and sent as the
     * only argument of loadAccomodation.
     */
    var apiKeyHotel = ""
    /**
     * Read in init the same way and sent as "hotelId" in the booking payload.
     */
    private var hotelId = ""

    /**
     * Totals live in the companion so loadDataOrderRoom can update them without an instance; they
     * persist across instances, and init overwrites the payment ones each time the screen opens.
     */
    companion object {
        var totalOrderAccomodation = 0
        var totalTax = 0F
        var totalService = 0F
        var totalPrice = 0
        var totalDiskon = "0"
        var totalPembayaran = 0
        var totalPembayaranDisc = 0

        /**
         * Both are assigned in init; calling loadDataOrderRoom before that throws
         * UninitializedPropertyAccessException because they are lateinit.
         */
        private lateinit var myContext: Context
        lateinit var txtPayment : TextView

        /**
         * Extras with a non-zero quantity, rebuilt by loadDataOrderRoom and read by paymentNow to
         * build the "ekstra" array.
         */
        private val dataOrderAccomodation = ArrayList<PayloadVoucherResponse>()

        /**
         * Parses the string as a Double and formats it with grouping and two decimals, e.g.
         * "1500000" gives "1,500,000.00" in a locale with comma grouping; a non-numeric string
         * throws NumberFormatException.
         */
        fun setCurrencyFormat(amount: String): String {
            val formatter = DecimalFormat("###,###,##0.00")
            return formatter.format(amount.toDouble())
        }

        fun loadDataOrderRoom() {
            Log.e("TAG", "loadDataOrderRoom")
            dataOrderAccomodation.clear()
            totalPrice = 0
            totalTax = 0F
            totalService = 0F
            val diskon = totalDiskon.toInt()
            val dataRoomOrder = myContext
                .getSharedPreferences("dataRoomOrder", Context.MODE_PRIVATE)
            // The count is stored as a string, so it is parsed here; a non-integer value throws.
            val dataSize = dataRoomOrder.getString("dataSize", "0")?.toInt()
            var totalOrder = 0
            Log.e("TAG", "DetailPemesanan : DATA SIZE : " + dataSize)

            // First pass sums price times quantity over every saved index, e.g. items (50000, qty
            // 2) and (30000, qty 0) give 100000; with dataSize 0 the range 0..-1 is empty.
            for (idx in 0..dataSize!! - 1) {
                totalOrder += (dataRoomOrder.getString("itemPrice" + idx, "0")?.toInt()!! *
                        dataRoomOrder.getString("itemQuantity" + idx, "0")?.toInt()!!)
            }

            // Second pass builds the order entries, skipping zero-quantity items so the payload
            // lists only chosen extras.
            for (idx in 0..dataSize!! - 1) {

                var data = PayloadVoucherResponse()
                data.idEkstra = dataRoomOrder.getString("itemId" + idx, "")
                data.qtyEkstra = dataRoomOrder.getString("itemQuantity" + idx, "0")?.toInt()
                data.harga = dataRoomOrder.getString("itemPrice" + idx, "0")?.toInt()
                data.jenisHarga = dataRoomOrder.getString("itemJenisHarga" + idx, "")

                if (data.qtyEkstra != 0) {
                    dataOrderAccomodation.add(data)
                }
            }

            //PAYMENT BUTTON SET TOTAL TX & NUMBER FORMAT RUPIAH
            val encodedCurrency: String = setCurrencyFormat(((totalPembayaranDisc + totalOrder).toString()))
            // With no extras the button reads just "PAYMENT"; otherwise it shows the discounted
            // room total plus extras with the last three characters (".00") cut off, e.g. 1500000
            // + 100000 gives "PAYMENT - Rp. 1,600,000".
            if (totalOrder == 0) {
                txtPayment.apply {
                    text = "PAYMENT"
                }
            } else {
                txtPayment.apply {
                    text = "PAYMENT - Rp. ".plus(encodedCurrency.substring(0, encodedCurrency.length - 3))
                }
            }


            // This total is what paymentNow sends as "totalEkstra".
            totalOrderAccomodation = totalOrder
            if (dataSize == 0) {
                totalOrderAccomodation = 0
            }
        }
    }

    /**
     * paymentNow formats its timestamp with java.time, which needs API 26.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The double-bang throws if the theme provides no action bar.
        this.supportActionBar!!.hide()
        setContentView(R.layout.activity_detail_pemesanan)

        init()

    }

    /**
     * myContext and txtPayment must be set here before anything calls loadDataOrderRoom.
     */
    fun init(){
        myContext = this
        llNoData = findViewById(R.id.llNoData)
        txtTipeHotel = findViewById(R.id.txtTipeHotel)
        txtJumlahKamar = findViewById(R.id.txtJumlahKamar)
        txtPeriode = findViewById(R.id.txtPeriode)
        txtTotal = findViewById(R.id.txtTotal)
        txtPayment = findViewById(R.id.txtPayment)
        btnBack = findViewById(R.id.btnBack)
        btnPayment = findViewById(R.id.btnPayment)

        btnBack.setOnClickListener {
            super.onBackPressed()
        }

        val recyclerView = findViewById<RecyclerView>(R.id.rvAccomodation)
        recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager

        //SET THEME COLOR
        val prefsTheme = getSharedPreferences("mobileConfig", MODE_PRIVATE)
        val colorPrimary = prefsTheme.getString("colorPrimary", "FF40C4FF")

        if (colorPrimary != "FF40C4FF") {
            btnPayment.setBackgroundColor(Color.parseColor("#".plus(colorPrimary)))
        }


        btnPayment.setOnClickListener {
            paymentNow()
        }

        val sharedPref = getSharedPreferences("DetailPemesananRoom", MODE_PRIVATE)
        txtTipeHotel.text   = sharedPref.getString("tipe", "-")
        txtJumlahKamar.text = sharedPref.getString("jumlahKamar", "-").plus(" Room")
        txtPeriode.text     = sharedPref.getString("periode", "-")
        // The discounted total is shown with two decimals, e.g. "750000" displays "750,000.00".
        val totalAfterDisc = sharedPref.getString("totalPembayaranDisc", "0")

        val encodedCurrency = setCurrencyFormat(totalAfterDisc.toString())
        txtTotal.text       = encodedCurrency

        // Both totals must be integer strings; toInt throws otherwise.
        totalPembayaran = sharedPref.getString("totalPembayaran", "0")!!.toInt()
        totalPembayaranDisc = sharedPref.getString("totalPembayaranDisc", "0")!!.toInt()
        // Cleared so a previous visit's extras total is not carried into this booking.
        totalOrderAccomodation = 0

        apiKeyHotel = sharedPref.getString("apiKey", "-").toString()
        hotelId = sharedPref.getString("hotelId", "-").toString()
        Log.e("TAG", "DATA HOTEL IDS : " + hotelId)

        // These account values are only logged.
        val sharedPreferences = getSharedPreferences("pacCash", MODE_PRIVATE)
        val accountLinked = sharedPreferences.getBoolean("accountLinked", false)
        val accountType = sharedPreferences.getString("accountType", "")

        Log.e("PAC Account Linked", accountLinked.toString())
        Log.e("PAC Account Type", accountType.toString())

        // Started last, once apiKeyHotel has been read, since the request uses it.
        loadListExtra()
    }

    /**
     * Sends
     * {"session":{userId,timestamp},"payload":{hotelId,booking,voucher,bookingDetail[,ekstra,totalEkstra]}}
     * with the access token; missing booking fields default to a single space.
     */
    fun paymentNow() {
        val session = JSONObject()
        // UTC time as "yyyy-MM-dd HH:mm:ss", regardless of the device's time zone.
        val timestamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC)
            .format(Instant.now())

        val prefs = getSharedPreferences("userLogin", MODE_PRIVATE)
        val accessToken = prefs.getString("accessToken", " ")
        val userId = prefs.getString("userId", "-")

        session.put("userId", userId)
        session.put("timestamp", timestamp)

        //data booking
        val dataBooking = getSharedPreferences("bookingRoomDetail", MODE_PRIVATE)

        val booking = JSONObject()
        booking.put("orderName", dataBooking.getString("orderName", " "))
        booking.put("orderEmail", dataBooking.getString("orderEmail", " "))
        booking.put("orderAddress", dataBooking.getString("orderAddress", " "))
        booking.put("orderTelp", dataBooking.getString("orderTelp", " "))
        booking.put("qtyPerson", dataBooking.getString("qtyPerson", " "))
        booking.put("qtyRoom", dataBooking.getString("qtyRoom", " "))
        booking.put("checkinDate", dataBooking.getString("checkinDate", " "))
        booking.put("checkoutDate", dataBooking.getString("checkoutDate", " "))
        booking.put("total", totalPembayaran)

        val bookingDetailData = JSONObject()
        bookingDetailData.put("roomId", dataBooking.getString("roomId", " "))
        bookingDetailData.put("price", dataBooking.getString("price", " "))
        bookingDetailData.put("room", dataBooking.getString("room", " "))
        bookingDetailData.put("dataSoc", dataBooking.getString("dataSoc", " "))
        bookingDetailData.put("paketId", dataBooking.getString("paketId", " "))

        val discCode1 = dataBooking.getString("discCode", "")
        val discCode2 = dataBooking.getString("discCode2", "")
        val dataPromoResultJsonArray: JSONArray = JSONArray()

        val promoCode: JSONObject = JSONObject()
        val promoCode2: JSONObject = JSONObject()

        // The voucher array always has at least one entry: "-" when the first code is empty, and
        // the second code is appended only when non-empty, e.g. codes "A" and "" give
        // [{"discCode":"A"}].
        if (discCode1 == null || discCode1.length == 0) {
            promoCode.put("discCode","-")
            dataPromoResultJsonArray.put(promoCode)
        } else {
            promoCode.put("discCode",discCode1)
            dataPromoResultJsonArray.put(promoCode)
        }

        if (discCode2 != null && discCode2.length != 0) {
            promoCode2.put("discCode",discCode2)
            dataPromoResultJsonArray.put(promoCode2)
        }

        //data extra
        val jsonArray: JSONArray = JSONArray()
        val dataRoomOrder = getSharedPreferences("dataRoomOrder", MODE_PRIVATE)
        val dataSize = dataRoomOrder.getString("dataSize", "0")?.toInt()!!
        // Extras come from dataOrderAccomodation, so if loadDataOrderRoom never ran this array
        // stays empty even when dataSize is non-zero.
        if (dataSize != 0) {
            for (data in dataOrderAccomodation) {
                val extra: JSONObject = JSONObject()
                extra.put("idEkstra", data.idEkstra)
                extra.put("harga", data.harga)
                extra.put("qtyEkstra", data.qtyEkstra)
                extra.put("jenisHarga", data.jenisHarga)
                jsonArray.put(extra)
            }
        }

        val payload = JSONObject()
        payload.put("hotelId", hotelId)
        payload.put("booking", booking)
        payload.put("voucher", dataPromoResultJsonArray)
        payload.put("bookingDetail", bookingDetailData)
        // With no saved extras the "ekstra" and "totalEkstra" keys are left out entirely.
        if (dataSize != 0) {
            payload.put("ekstra", jsonArray)
            payload.put("totalEkstra", totalOrderAccomodation)
        }

        val params = JSONObject()
        params.put("session", session)
        params.put("payload", payload)
        val jsonRequest = params.toString()
        val body: RequestBody = jsonRequest.toRequestBody("application/json".toMediaTypeOrNull())

        // Written on the IO dispatcher and read afterwards on Main within the same coroutine, so
        // the read happens after the request finishes or times out.
        var response : Response<*>? = null
        scope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {

            }

            // After 100 seconds, or on any exception, response stays null, statusCode becomes the
            // string "null" and the else branch shows the error dialog.
            withTimeoutOrNull(100_000) {
                try {
                    response = api.BookingData( accessToken.toString(), body )
                }catch (e : Exception){
                    Log.d(ContentValues.TAG, "catch loadRoomAvailable: " + e.message)
                }
            }

            withContext(Dispatchers.Main) {
                val response_status  = (response?.body() as RoomResponse?)?.status
                val statusCode = response_status?.statusCode.toString()
                Log.e("TAG", "Status Code : " + statusCode)

                when (statusCode) {
                    "000" -> {
                        withContext(Dispatchers.Main) {

                            // commit writes synchronously, so the URL is stored before
                            // PaymentRoomActivity starts; a null webviewPayment is saved as the
                            // text "null".
                            val roomPrefs = applicationContext.getSharedPreferences("room", MODE_PRIVATE)
                            val editor = roomPrefs.edit()

                            val dataPayload = (response?.body() as RoomResponse?)?.payload
                            editor.putString("urlPayment", dataPayload?.webviewPayment.toString())
                            editor.commit()

                            goToPayment()

                        }
                    }
                    else -> {
                        withContext(Dispatchers.Main) {
                            dialogError("Failed to create order payment. Please try again")
                        }
                    }
                }
            }
        }
    }

    fun goToPayment() {
        val intent = Intent(this, PaymentRoomActivity::class.java)
        startActivity(intent)
    }

    override fun onDestroy() {
        // Cancelling first stops pending requests from touching views or showing dialogs on a
        // destroyed activity.
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Same request pattern as paymentNow; "000" fills the list, "001" does nothing so the list and
     * no-data view keep their current state, and anything else, including timeout, shows an error.
     */
    fun loadListExtra() {
        var response : Response<*>? = null
        scope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {

            }

            withTimeoutOrNull(100_000) {
                try {
                    response = api.loadAccomodation( apiKeyHotel )
                }catch (e : Exception){
                    Log.d(ContentValues.TAG, "catch getNotificationList: " + e.message)
                }
            }

            withContext(Dispatchers.Main) {
                val response_status  = (response?.body() as AccomodationResponse?)?.status

                when (response_status?.statusCode.toString()) {
                    "000" -> {
                        withContext(Dispatchers.Main) {

                            val dataPayload = (response?.body() as AccomodationResponse?)?.payload
                            // A success reply without a payload is ignored.
                            if (dataPayload != null) {
                                onGetDataAccomodation(dataPayload)
                            }

                        }
                    }
                    "001" -> {
                    }
                    else -> {
                        withContext(Dispatchers.Main) {
                            dialogError("Failed to get accomodation list. Please try again")
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty list shows the no-data view; otherwise the data is copied into listAccomodation and
     * a new adapter is attached on every call.
     */
    fun onGetDataAccomodation(data: List<PayloadVoucherResponse>) {

        if (data?.isEmpty()!!.not()) {

            dataAccomodation = data
            listAccomodation.clear()
            dataAccomodation?.let { listAccomodation.addAll(it) }

            val listAccomodationAdapter  = ListAccomodationAdapter( listAccomodation)
            var rvAccomodation               = findViewById<RecyclerView>(R.id.rvAccomodation)
            rvAccomodation.adapter          = listAccomodationAdapter

            // event listner
            listAccomodationAdapter.setOnItemClickCallback(object :
                ListAccomodationAdapter.OnItemClickCallback{
                // Clicks on an extra are received but do nothing here.
                override fun onItemClicked(dataList: PayloadVoucherResponse) {
                }
            })

            llNoData.visibility = View.GONE

        } else {
            llNoData.visibility = View.VISIBLE
        }
    }

    /**
     * Modal alert whose OK button only dismisses it.
     */
    fun dialogSuccess(msg:String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Success")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialogInterface, which ->
            dialogInterface.dismiss()
        }

        builder.setMessage(msg)
        builder.show()
    }

    /**
     * Same alert titled "Warning"; used for both the booking and the extras failures.
     */
    fun dialogError(msg:String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialogInterface, which ->
            dialogInterface.dismiss()
        }

        builder.setMessage(msg)
        builder.show()
    }
}

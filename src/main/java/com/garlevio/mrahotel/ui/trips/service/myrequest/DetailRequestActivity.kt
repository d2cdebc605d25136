/*
 * Shows the detail of one order request. On creation it reads the order code and login data from
 * shared preferences, posts a session-and-payload JSON body to the detail endpoint off the main
 * thread, and fills the header, item list and price rows from the reply on the main thread. A
 * reply status code of "000" fills the screen, "001" shows the server's description in a warning
 * dialog, and anything else, including a timeout or a thrown call, shows a generic failure dialog.
 * Money values are rounded to whole numbers and formatted by setCurrencyFormat before display. The
 * pay-now URL from the reply is kept in a field so goToPayNow can pass it to the web view screen
 * through shared preferences.
 */
package com.garlevio.mrahotel.ui.trips.service.myrequest

import android.content.ContentValues.TAG
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.model.SessionResponse
import com.garlevio.mrahotel.model.myrequest.DetailRequestResponse
import com.garlevio.mrahotel.model.myrequest.MyRequestModel
import com.garlevio.mrahotel.model.room.RoomRequest
import com.garlevio.mrahotel.ui.adapter.ListMyRequestRestoAdapter
import com.garlevio.mrahotel.ui.trips.active.paynow.PayNowWebViewActivity
import java.text.DecimalFormat
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

class DetailRequestActivity : AppCompatActivity() {
    /**
     * Holds the last non-empty item list passed to onGetDataMyRequest; listMyRequest is the copy
     * that the adapter actually displays.
     */
    private var dataMyRequest: List<MyRequestModel>? = null
    private lateinit var txtRestoName: TextView
    private lateinit var txtDate: TextView
    private lateinit var txtRoomNumber: TextView
    private lateinit var txtStatus: TextView
    private lateinit var txtTotalAmount: TextView
    private lateinit var txtPaymentMethod: TextView
    private lateinit var txtSubtotal: TextView
    private lateinit var txtDiskon: TextView
    private lateinit var txtTotalService: TextView
    private lateinit var txtTotalTax: TextView
    private lateinit var btnDetailRequest: ImageView
    private lateinit var llVoucher : LinearLayout
    private lateinit var btnPayNow : RelativeLayout
    private lateinit var llNote : LinearLayout
    private lateinit var llPM : LinearLayout
    private val api = ApiFactory.apiService
    private var listMyRequest = ArrayList<MyRequestModel>()
    /**
     * Order code read from shared preferences in init and sent as the payload's kodeOrder.
     */
    var kodeOrder = ""
    /**
     * Set from the reply's urlPayNow only on a "000" status; a missing URL becomes the text "null"
     * through toString.
     */
    var urlPaymentBank = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the theme gives this activity no action bar.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_detail_request)
        init()
    }

    /**
     * Binds every view before getDetailRequest runs, because the reply handler writes to these
     * lateinit fields and would throw if any were still unbound.
     */
    fun init (){
        btnDetailRequest = findViewById(R.id.btnDetailRequest)
        btnDetailRequest.setOnClickListener {
            // Closes this screen the same way the system back key does.
            super.onBackPressed()
        }
        // The order to show arrives through this preferences file rather than the intent, so the
        // screen that opens this one has to write kodeOrder here first.
        val sharedPref = getSharedPreferences("DetailMyRequest", AppCompatActivity.MODE_PRIVATE)
        kodeOrder = sharedPref.getString("kodeOrder", "").toString()

        val recyclerView: RecyclerView = findViewById(R.id.rvItem)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        txtSubtotal = findViewById(R.id.txtSubtotal)
        txtDiskon = findViewById(R.id.txtDiskon)
        txtTotalService = findViewById(R.id.txtTotalService)
        txtTotalTax = findViewById(R.id.txtTotalTax)
        llVoucher = findViewById(R.id.llVoucher)
        txtRestoName = findViewById(R.id.txtRestoName)
        txtDate = findViewById(R.id.txtDate)
        txtRoomNumber = findViewById(R.id.txtRoomNumber)
        txtStatus = findViewById(R.id.txtStatus)
        txtTotalAmount = findViewById(R.id.txtTotalAmount)
        txtPaymentMethod = findViewById(R.id.txtPaymentMethod)
        btnPayNow = findViewById(R.id.btnPayNow)
        llNote = findViewById(R.id.llNote)
        llPM = findViewById(R.id.llPM)
        btnPayNow.setOnClickListener {
            goToPayNow()
        }

        val pref = getSharedPreferences("userLogin", MODE_PRIVATE)
        // Login values stored under userLogin; a missing entry yields the given default instead of
        // failing.
        val accessToken = pref.getString("accessToken", " ")
        val idUser = pref.getString("userId", " ")

        // Session timestamp taken now in UTC and formatted to whole seconds as year-month-day
        // hours:minutes:seconds.
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        val formatted = formatter.format(Instant.now())
        val session = SessionResponse()
        session.userId = idUser
        session.timestamp = formatted

        val room = RoomRequest()
        room.session = session

        getDetailRequest(room,accessToken.toString(), kodeOrder)

    }

    /**
     * Uses commit, which writes synchronously, so the URL from the last successful reply is stored
     * before PayNowWebViewActivity starts.
     */
    fun goToPayNow() {
        val sharedPreferences = getSharedPreferences("payNow", MODE_PRIVATE)
        val editor = sharedPreferences?.edit()

        editor?.putString("urlPayNow", urlPaymentBank)

        editor?.commit()

        val intent = Intent(this, PayNowWebViewActivity::class.java)
        startActivity(intent)
    }

    /**
     * Builds a body of the form {"session":{"userId","timestamp"},"payload":{"kodeOrder"}} from
     * room and kode, sends it with the token on an IO thread, then switches to Main, since views
     * may only be touched from the main thread.
     */
    fun getDetailRequest (room: RoomRequest, accessToken:String, kode : String) {

        val sesiJSON = JSONObject()
        sesiJSON.put("userId", room.session?.userId)
        sesiJSON.put("timestamp", room.session?.timestamp)
        val payloadJSON = JSONObject()
        payloadJSON.put("kodeOrder",kode)
        val jsonObject = JSONObject()
        jsonObject.put("session", sesiJSON)
        jsonObject.put("payload",payloadJSON)

        var jsonInString = jsonObject.toString()
        val body = jsonInString.toRequestBody("application/json".toMediaTypeOrNull())
        var response : Response<DetailRequestResponse>? = null


        GlobalScope.launch(Dispatchers.IO) {
            withContext(Main) {

            }
            // Waits up to 100000 ms. On timeout or exception, response stays null, so statusCode
            // becomes the text "null" and the final else branch shows the generic failure dialog.
            withTimeoutOrNull(100000) {
                try {
                    response = api.getDetailRequest(accessToken,body)
                } catch (e: Exception) {
                    Log.d(TAG, "catch getMyRequest: ${e.message}")
                }
            }
            withContext(Main) {
                val body = response?.body()
                val statusCode = body?.status?.statusCode.toString()
                val paymentMethod = body?.payload?.paymentType.toString()
                Log.e("TAG", "Status Code : $statusCode")
                Log.e("TAG", "Payment CASH? : $paymentMethod")
                if (statusCode == "000") {
                    withContext(Main) {
                        txtRoomNumber.text = body?.payload?.roomNumber
                        txtStatus.text = body?.payload?.status
                        txtRestoName.text = body?.payload?.restoName
                        txtPaymentMethod.text = paymentMethod
                        // Only the exact lowercase text "cash" reveals the note and payment-method
                        // rows; other types keep the visibility set by the layout.
                        if (paymentMethod == "cash") {

                            llNote.visibility = View.VISIBLE
                            llPM.visibility = View.VISIBLE
                            txtPaymentMethod.text = paymentMethod
                        }
                        // Pay now is offered only while the order status is exactly "pending".
                        if (body?.payload?.status.toString() == "pending"){
                            btnPayNow.visibility = View.VISIBLE
                        }
                        val totalPay2 = setCurrencyFormat(body?.payload?.total.toString())
                        txtTotalAmount.text =  "Rp. "+totalPay2.substring(0,totalPay2.length-2)+"-"
                        if(body?.payload?.myRequest!=null){
                            onGetDataMyRequest(body.payload?.myRequest!!)
                        }
                        // Case-sensitive match: "pending" is gray, "cancel" and "Canceled" are
                        // red, and any other text, including "null", is green.
                        if(body?.payload?.status.toString() == "pending"){
                            txtStatus.setTextColor(ContextCompat.getColor(applicationContext, R.color.gray))
                        }else if(body?.payload?.status.toString() == "cancel"){
                            txtStatus.setTextColor(ContextCompat.getColor(applicationContext, R.color.flatRed))
                        }else if(body?.payload?.status.toString() == "Canceled"){
                            txtStatus.setTextColor(ContextCompat.getColor(applicationContext, R.color.flatRed))
                        }else{
                            txtStatus.setTextColor(ContextCompat.getColor(applicationContext, R.color.flatgreen2))

                        }
                        // Each amount string is parsed to Float and rounded to an Int, so
                        // "12500.6" becomes 12501; a null field stays null and later shows as 0.
                        val subTotal = body?.payload?.subtotal?.toFloat()?.let { Math.round(it) }
                        val diskon = body?.payload?.voucher?.toFloat()?.let { Math.round(it) }
                        val totalService = body?.payload?.totalService?.toFloat()?.let { Math.round(it) }
                        val totalTax = body?.payload?.totalTax?.toFloat()?.let { Math.round(it) }
                        val total = body?.payload?.total?.toFloat()?.let { Math.round(it) }
                        urlPaymentBank = body?.payload?.urlPayNow.toString()
                        // Only a discount that rounds to exactly 0 reaches the two branches below,
                        // and both hide the voucher row; a nonzero or missing discount leaves the
                        // row as the layout sets it.
                        if (diskon != 0) {
                        } else if (diskon.toString().isEmpty()) {
                            llVoucher.visibility = View.GONE
                        } else {
                            llVoucher.visibility = View.GONE
                        }
                        val subTotal2 = setCurrencyFormat(subTotal.toString())
                        val diskon2 = setCurrencyFormat(diskon.toString())
                        val totalService2 = setCurrencyFormat(totalService.toString())
                        val totalTax2 = setCurrencyFormat(totalTax.toString())
                        val total2 = setCurrencyFormat(total.toString())

                        // For example, setCurrencyFormat("12501") gives "12,501.00"; dropping the
                        // last two characters leaves "12,501.", and appending "-" shows "Rp.
                        // 12,501.-".
                        txtSubtotal.text =  "Rp. "+subTotal2.substring(0,subTotal2.length-2)+"-"
                        txtDiskon.text =  "Rp. "+diskon2.substring(0,diskon2.length-2)+"-"
                        txtTotalService.text =  "Rp. "+totalService2.substring(0,totalService2.length-2)+"-"
                        txtTotalTax.text =  "Rp. "+totalTax2.substring(0,totalTax2.length-2)+"-"
                        // Overwrites the total written earlier, this time using the rounded value.
                        txtTotalAmount.text =  "Rp. "+total2.substring(0,total2.length-2)+"-"
                    }
                } else if (statusCode == "001") {
                    // On "001" the server's own description is shown; a missing description
                    // displays as "null".
                    val statusDesc = body?.status?.statusDesc
                    dialogError(statusDesc.toString())
                } else {
                    withContext(Main) {
                        dialogError("Failed to get detail item request. Please try again")
                    }
                }
            }
        }

    }

    /**
     * Groups thousands and always keeps two decimals, using the device's default locale for the
     * separator symbols.
     */
    fun setCurrencyFormat(amount: String): String {
        val df = DecimalFormat("###,###,##0.00")
        // An amount missing from the reply arrives as "null" and shows as 0.
        return df.format(amount.toDoubleOrNull() ?: 0.0)
    }

    /**
     * Replaces the displayed items with data and attaches a new adapter each time; an empty list
     * leaves whatever is already shown.
     */
    fun onGetDataMyRequest(data: List<MyRequestModel>) {
        if (data.isNotEmpty()) {
            dataMyRequest = data
            listMyRequest.clear()
            dataMyRequest?.let { listMyRequest.addAll(it) }
            val listMyRequestRestoAdapter = ListMyRequestRestoAdapter(listMyRequest)
            val rvItem: RecyclerView = findViewById<RecyclerView>(R.id.rvItem)
            rvItem.adapter = listMyRequestRestoAdapter
            listMyRequestRestoAdapter.setOnItemClickCallback(object :
                ListMyRequestRestoAdapter.OnItemClickCallback {
                override fun onItemClicked(data: MyRequestModel) {
                }
            })
        }
    }

    /**
     * Builds and shows a modal warning whose single OK button only dismisses it; it has to run on
     * the main thread, which the reply handler already ensures.
     */
    fun dialogError(msg : String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialogInterface, which ->
            dialogInterface.dismiss()
        }
        builder.setMessage(msg)
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Same dialog as dialogError, but titled Success.
     */
    fun dialogSuccess(msg : String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Success")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialogInterface, which ->
            dialogInterface.dismiss()
        }
        builder.setMessage(msg)
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }
}

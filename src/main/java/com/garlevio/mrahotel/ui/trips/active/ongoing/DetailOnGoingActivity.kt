/*
 * Shows the detail screen for one booked room, either an upcoming stay or one in progress, picked
 * from values stored in shared preferences before this screen opens. onCreate binds the views and
 * list layouts, then init reads the room id, type and login token and builds one RoomRequest with
 * a UTC timestamp. It then starts the matching detail request and a member-points request on IO
 * coroutines, each handed this activity. The onGet methods take result lists, copy them into
 * backing lists and attach new adapters, while the breakfast sheet and points dialog read the
 * public voucher, pax and point fields only at the moment they open.
 */
package com.garlevio.mrahotel.ui.trips.active.ongoing

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.model.PayloadResponse
import com.garlevio.mrahotel.model.SessionResponse
import com.garlevio.mrahotel.model.room.GuestServiceResponse
import com.garlevio.mrahotel.model.room.IncludeResponse
import com.garlevio.mrahotel.model.room.RoomRequest
import com.garlevio.mrahotel.model.room.SummaryOfChargesResponse
import com.garlevio.mrahotel.ui.adapter.ListPreferenceAdapter
import com.garlevio.mrahotel.ui.adapter.ListServiceOnGoingAdapter
import com.garlevio.mrahotel.ui.adapter.ListSummaryChargeAdapter
import com.garlevio.mrahotel.ui.trips.service.ServiceTripsActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder
import java.text.DecimalFormat
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.android.synthetic.main.activity_detail_on_going.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

/**
 * View fields are lateinit and set in onCreate, so touching any of them before onCreate has run
 * throws UninitializedPropertyAccessException.
 */
class DetailOnGoingActivity : AppCompatActivity() {

    private lateinit var llCheckIn: LinearLayout
    lateinit var rlBackgroundRoomImage: ImageView
    private lateinit var txtRoomNumber: TextView
    lateinit var txtRoomName: TextView
    lateinit var txtCategoriBed: TextView
    lateinit var txtConfirmationNumber: TextView
    lateinit var txtPeriod: TextView
    lateinit var txtGuestSum: TextView
    lateinit var txtTotalPriceRoom: TextView
    private lateinit var btnPoint: ImageView

    lateinit var txtFullname: TextView
    lateinit var txtPhoneNumber: TextView
    lateinit var txtEmail: TextView
    lateinit var txtAddress: TextView
    private lateinit var txtTitlePreference: TextView
    private lateinit var txtDescPreference: TextView
    private lateinit var txTotalService: TextView

    lateinit var llBreakfast: LinearLayout
    private lateinit var rlBreakfast: RelativeLayout

    private lateinit var rlRequestService: RelativeLayout

    val api = ApiFactory.apiService

    /**
     * Backing lists for the three adapters; each onGet method clears and refills its list before
     * building a fresh adapter around it.
     */
    private val listSummary = ArrayList<SummaryOfChargesResponse>()
    private val listPreference = ArrayList<IncludeResponse>()
    private val listService = ArrayList<GuestServiceResponse>()

    /**
     * Overwritten in init from the "id" preference, which falls back to a single space when
     * missing.
     */
    var idRoom = ""
    private var roomNumber = ""

    /**
     * These hold the last non-empty list received and are only replaced when a new list has items.
     */
    private var dataSummary: List<SummaryOfChargesResponse>? = null
    private var dataPreference: List<IncludeResponse>? = null
    private var dataService: List<GuestServiceResponse>? = null

    /**
     * Read when the breakfast sheet opens: the voucher is encoded as the QR content, and
     * usedBreakfast and pax are shown as used over total.
     */
    var voucherBreakfast = ""
    var pax = "0"
    var usedBreakfast = "0"
    var pointMember = 0

    /**
     * Running total of service charges built in onGetListService, where type "D" adds and type "K"
     * subtracts.
     */
    private var totalService = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The non-null assertion throws if the theme provides no action bar.
        supportActionBar!!.hide()
        // Must come before the synthetic rv references and the findViewById calls below, which
        // resolve against this inflated layout.
        setContentView(R.layout.activity_detail_on_going)

        rvSummary.setHasFixedSize(true)
        rvSummary.layoutManager = LinearLayoutManager(this)

        rvPreference.setHasFixedSize(true)
        rvPreference.layoutManager = LinearLayoutManager(this)

        rvService.setHasFixedSize(true)
        rvService.layoutManager = LinearLayoutManager(this)

        txtRoomName = findViewById(R.id.txtRoomName)
        txtCategoriBed = findViewById(R.id.txtCategoriBed)
        txtConfirmationNumber = findViewById(R.id.txtConfirmationNumber)
        txtPeriod = findViewById(R.id.txtPeriod)
        txtGuestSum = findViewById(R.id.txtGuestSum)
        txtTotalPriceRoom = findViewById(R.id.txtTotalPriceRoom)
        rlBackgroundRoomImage = findViewById(R.id.roomImage)
        llCheckIn = findViewById(R.id.llCheckIn)
        txtRoomNumber = findViewById(R.id.txtRoomNumber)
        txtFullname = findViewById(R.id.txtFullname)
        txtPhoneNumber = findViewById(R.id.txtPhoneNumber)
        txtEmail = findViewById(R.id.txtEmail)
        txtAddress = findViewById(R.id.txtAddress)
        txtTitlePreference = findViewById(R.id.txtTitlePreference)
        txtDescPreference = findViewById(R.id.txtDescPreference)
        txTotalService = findViewById(R.id.txTotalService)
        llBreakfast = findViewById(R.id.llBreakfast)
        rlBreakfast = findViewById(R.id.rlBreakfast)
        btnPoint = findViewById(R.id.btnPoint)

        val btnBack = findViewById<View>(R.id.btnBack) as ImageView
        btnBack.setOnClickListener {
            super.onBackPressed()
        }
        rlRequestService = findViewById(R.id.rlRequestService)

        btnPoint.setOnClickListener {
            showPoint()
        }

        // Called last because it reads and sets listeners on views that must already be bound
        // above.
        init()
    }

    fun init(){
        // The " " default means a missing type falls into the on-going branch, since only the
        // exact string "UPCOMING" selects the other path.
        val type = getSharedPreferences("detailActiveRoom", MODE_PRIVATE).getString("type"," ")
        idRoom = getSharedPreferences("detailActiveRoom", MODE_PRIVATE).getString("id"," ").toString()
        roomNumber = getSharedPreferences("detailActiveRoom", MODE_PRIVATE).getString("roomNumber","-").toString()
        val token = getSharedPreferences("userLogin", MODE_PRIVATE).getString("accessToken"," ")
        val userId = getSharedPreferences("userLogin", MODE_PRIVATE).getString("userId"," ")
        // The zone is required because an Instant carries none, so formatting it with this pattern
        // would otherwise throw; the result is UTC whatever the device zone.
        val formatterUTC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(
            ZoneOffset.UTC)
        val timestampUTC = formatterUTC.format(Instant.now())
        val session = SessionResponse(). apply {
            this.userId = userId
            this.timestamp = timestampUTC
        }
        val payload = PayloadResponse(). apply {
            id = idRoom
        }
        val request = RoomRequest(). apply {
            this.session = session
            this.payload = payload
        }

        // Upcoming stays keep the check-in button and hide the room number; any other type hides
        // check-in and shows "Room Number : " plus the stored number, or "-" when none was saved.
        if (type == "UPCOMING"){
            getDetailUpComing(request, token.toString())
            txtRoomNumber.visibility = View.GONE
        }else{
            getDetailOnGoing(request, token.toString())
            llCheckIn.visibility = View.GONE
            txtRoomNumber.text = "Room Number : $roomNumber"
            txtRoomNumber.visibility = View.VISIBLE
        }
        // Only a stored value other than this default recolors buttons; it is prefixed with "#"
        // for Color.parseColor, so it must be hex digits without the hash or parseColor throws
        // IllegalArgumentException.
        val colorPrimary = getSharedPreferences("mobileConfig", MODE_PRIVATE).getString("colorPrimary","FF40C4FF")
        // The points request runs for both stay types, reusing the same request even though only
        // its session part is sent.
        getPoinMember(request, token.toString())
        llCheckIn.setOnClickListener {
            goToCheckIn(idRoom)
        }
        rlBreakfast.setOnClickListener {
            val bottomSheetDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
            val bottomSheetView = LayoutInflater.from(applicationContext).inflate(R.layout.layout_qr_voucher, findViewById<LinearLayout>(R.id.bottomSheetEditName))

            if (colorPrimary != "FF40C4FF"){
                bottomSheetView.findViewById<Button>(R.id.btnSaveName).setBackgroundColor(Color.parseColor("#$colorPrimary"))
            }

            // The QR matrix is square, width by width, where width is the screen width in pixels.
            val multiFormatWriter = MultiFormatWriter()
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels

            // Only WriterException is caught; when it occurs the sheet still opens with its texts
            // but no QR image.
            try {
                val bitMatrix = multiFormatWriter.encode(
                    voucherBreakfast,
                    BarcodeFormat.QR_CODE, width, width
                )
                val barcodeEncoder = BarcodeEncoder()
                val bitmap = barcodeEncoder.createBitmap(bitMatrix)
                bottomSheetView.findViewById<ImageView>(R.id.qrCode).setImageBitmap(bitmap)
            } catch (e: WriterException) {
                e.printStackTrace()
            }
            bottomSheetView.findViewById<TextView>(R.id.txtVoucherCode).text = "Voucher Code : $voucherBreakfast"
            // For example usedBreakfast "1" and pax "2" display as "Pax : 1/2".
            bottomSheetView.findViewById<TextView>(R.id.txtPax).text = "Pax : $usedBreakfast/$pax"

            bottomSheetView.findViewById<Button>(R.id.btnSaveName).setOnClickListener {
                bottomSheetDialog.dismiss()
            }

            bottomSheetDialog.setContentView(bottomSheetView)
            bottomSheetDialog.show()
        }
        rlRequestService.setOnClickListener {
            // commit writes synchronously, so RoomNumber and idRoom are stored before the service
            // screen starts and reads them.
            val editor = getSharedPreferences("service", MODE_PRIVATE).edit()
            editor.putString("RoomNumber", roomNumber)
            editor.putString("idRoom", idRoom)
            editor.commit()
            goToRequestService()
        }
    }

    fun goToCheckIn(id: String){
        // The id is committed synchronously before CheckInActivity starts, so that screen can read
        // it from "idCheckIn".
        val editor = getSharedPreferences("idCheckIn", MODE_PRIVATE).edit()
        editor.putString("id",id)
        editor.commit()
        val intent = Intent(this, CheckInActivity::class.java)
        startActivity(intent)
    }

    /**
     * Builds {"session":{"userId","timestamp"},"payload":{"id"}} by hand; org.json drops a key
     * whose value is null, so a missing session or payload field is left out rather than sent as
     * null.
     */
    fun getDetailUpComing(room: RoomRequest, accessToken: String){
        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)
        val payload = JSONObject()
        payload.put("id",room.payload?.id)
        val data = JSONObject()
        data.put("session", session)
        data.put("payload",payload)
        val jsonObjectString = data.toString()
        val requestBody = jsonObjectString.toRequestBody("application/json".toMediaTypeOrNull())

        var response: Response<RoomRequest>? = null

        // The helper runs on an IO thread and receives the activity, so any view work it does
        // through the activity has to switch back to the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            detailUpComingRequest(this@DetailOnGoingActivity, response, accessToken, requestBody)
        }
    }

    /**
     * Groups digits by three and always keeps two decimals, e.g. "1500000.0" gives "1,500,000.00";
     * separators follow the default locale, and a non-numeric amount throws NumberFormatException.
     */
    fun setCurrencyFormat(amount: String): String{
        val currencyFormat = DecimalFormat("###,###,##0.00")
        return currencyFormat.format(amount.toDouble())
    }

    fun goToRequestService(){
        val intent = Intent(this, ServiceTripsActivity::class.java)
        startActivity(intent)
    }

    /**
     * Same JSON body as the upcoming request; only the helper and its response type differ.
     */
    fun getDetailOnGoing(room: RoomRequest, accessToken: String){
        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)
        val payload = JSONObject()
        payload.put("id",room.payload?.id)
        val data = JSONObject()
        data.put("session", session)
        data.put("payload",payload)
        val jsonObjectString = data.toString()
        val requestBody = jsonObjectString.toRequestBody("application/json".toMediaTypeOrNull())

        var response: Response<OnGoingResponse>? = null

        GlobalScope.launch(Dispatchers.IO) {
            detailOnGoingRequest(this@DetailOnGoingActivity, response, accessToken, requestBody)
        }
    }

    /**
     * Sends only the session object, with no payload, since the points lookup is per user rather
     * than per room.
     */
    fun getPoinMember(room: RoomRequest, accessToken: String){
        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)
        val data = JSONObject()
        data.put("session", session)
        val jsonObjectString = data.toString()
        val requestBody = jsonObjectString.toRequestBody("application/json".toMediaTypeOrNull())

        var response: Response<UserProfileResponse>? = null

        GlobalScope.launch(Dispatchers.IO) {
            poinMemberRequest(this@DetailOnGoingActivity, response, accessToken, requestBody)
        }
    }

    fun dialogError(msg: String){
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Warning")
        alertDialog.setIcon(R.mipmap.ic_dip)
        alertDialog.setPositiveButton("OK") { dialog, which ->
            dialog.dismiss()
        }
        alertDialog.setMessage(msg)
        alertDialog.show()
    }

    /**
     * An empty list leaves the previous list and adapter in place, so the summary keeps showing
     * earlier rows.
     */
    fun onGetDataSummary(data: List<SummaryOfChargesResponse>){
        if (data.isNotEmpty()){
            dataSummary = data
            listSummary.clear()
            dataSummary?.let { listSummary.addAll(it) }

            val adapter = ListSummaryChargeAdapter(listSummary)
            rvSummary.adapter = adapter
            adapter.setOnItemClickCallback(object : ListSummaryChargeAdapter.OnItemClickCallback{
                override fun onItemClicked(data: SummaryOfChargesResponse, view: View) {
                }
            })
        }
    }

    /**
     * An empty list hides the title and description, but the list view keeps whatever adapter it
     * already had.
     */
    fun onGetDataPreference(data: List<IncludeResponse>){
        if(data.isEmpty()){
            txtTitlePreference.visibility = View.GONE
            txtDescPreference.visibility = View.GONE
        }else{
            txtTitlePreference.visibility = View.VISIBLE
            txtDescPreference.visibility = View.VISIBLE
            dataPreference = data
            listPreference.clear()
            dataPreference?.let { listPreference.addAll(it) }

            val adapter = ListPreferenceAdapter(listPreference)
            rvPreference.adapter = adapter
            adapter.setOnItemClickCallback(object : ListPreferenceAdapter.OnItemClickCallback{
                override fun onItemClicked(data: IncludeResponse, view: View) {
                }
            })
        }
    }

    /**
     * findViewById is called on the dialog returned by show(), because the dialog's content is
     * only installed once it is shown; pointMember is read at that moment, so a value set later is
     * not reflected.
     */
    @SuppressLint("SetTextI18n")
    fun showPoint(){
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_point_info, null)
        val mBuilder = AlertDialog.Builder(this).setView(mDialogView)
        val colorPrimary = getSharedPreferences("mobileConfig", MODE_PRIVATE).getString("colorPrimary","FF40C4FF")
        val mAlertDialog = mBuilder.show()
        if (colorPrimary != "FF40C4FF"){
            mAlertDialog?.findViewById<Button>(R.id.btnVerify)?.setBackgroundColor(Color.parseColor("#$colorPrimary"))
        }
        mAlertDialog?.findViewById<TextView>(R.id.txtYourPoint)?.text = "Your Point : $pointMember"
        mAlertDialog?.findViewById<Button>(R.id.btnVerify)?.setOnClickListener {
            mAlertDialog.dismiss()
        }
    }

    fun ignoreCaseOpt(ignoreCase: Boolean): Set<RegexOption> =
        if (ignoreCase) setOf(RegexOption.IGNORE_CASE) else emptySet()

    fun String?.indexesOf(pat: String, ignoreCase: Boolean = true): List<Int> =
        pat.toRegex(ignoreCaseOpt(ignoreCase))
            .findAll(this ?: "")
            .map { it.range.first }
            .toList()

    override fun onPause() {
        super.onPause()
    }

    /**
     * Only "D" and "K" rows change the total, other types are ignored, and rows with a null price
     * are skipped. For example D 50000, D 20000 and K 10000 give 60000.0, formatted as "60,000.00"
     * and shown as "Rp. 60,000.-".
     */
    @SuppressLint("SetTextI18n")
    fun onGetListService(data: List<GuestServiceResponse>){
        if (data.isNotEmpty()){
            dataService = data
            listService.clear()
            dataService?.let {
                listService.addAll(it)
                listService.forEach {
                    if (it.type == "D") it.pricePerUnit?.let { price -> totalService += price.toDouble() }
                    if (it.type == "K") it.pricePerUnit?.let { price -> totalService -= price.toDouble() }
                }
                val total = setCurrencyFormat(totalService.toString())
                // Strip the two decimal digits, keeping the decimal point before the trailing dash
                txTotalService.text = "Rp. ${total.substring(0, total.length-2)}-"
            }

            // The adapter is only replaced when data has items, so an empty result leaves the
            // earlier service rows and total on screen.
            val adapter = ListServiceOnGoingAdapter(listService)
            rvService.adapter = adapter
        }
    }
}

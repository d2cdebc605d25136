/*
 * Serves as the service hub for a hotel stay. It binds the tile views, restores the room and hotel
 * context from the "service" preferences, and starts background requests for PMS status, the room
 * list, the hotel's call number and the guest's requests. Each request runs on Dispatchers.IO and
 * receives this activity. onGetRoomNumber accepts a room list and fills listRoomNumber, which the
 * room popup then offers. Picking a room rewrites idRoom, idNumber and the four hotel fields and
 * mirrors them into the detailHotelService preferences; init, onGetRoomNumber and the restaurant
 * tile also write that file, so the latest write wins. The text of txtRoomNumber doubles as state:
 * "-" means no room, which restyles the tiles through getConditionMenu and blocks the restaurant,
 * wifi and maintenance tiles.
 */
package com.garlevio.mrahotel.ui.trips.service

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.model.PayloadResponse
import com.garlevio.mrahotel.model.SessionResponse
import com.garlevio.mrahotel.model.room.RoomRequest
import com.garlevio.mrahotel.ui.trips.service.bath.BathActivity
import com.garlevio.mrahotel.ui.trips.service.bedding.BeddingActivity
import com.garlevio.mrahotel.ui.trips.service.events.EventsActivity
import com.garlevio.mrahotel.ui.trips.service.facilities.FacilitiesActivity
import com.garlevio.mrahotel.ui.trips.service.housekeeping.HouseKeepingActivity
import com.garlevio.mrahotel.ui.trips.service.myrequest.MyRequestActivity
import com.garlevio.mrahotel.ui.trips.service.recommendationarea.RecommendationAreaActivity
import com.garlevio.mrahotel.ui.trips.service.restaurant.RestaurantActivity
import com.garlevio.mrahotel.ui.trips.service.towel.TowelActivity
import com.garlevio.mrahotel.ui.trips.service.wifi.WifiActivity
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

/**
 * Every view field is lateinit and bound in init, so any member that touches a view must run only
 * after onCreate has called init.
 */
class ServiceTripsActivity : AppCompatActivity() {


    private lateinit var rlRestaurant : LinearLayout
    private lateinit var rlLaundry : LinearLayout
    private lateinit var rlRental : LinearLayout
    private lateinit var rlSpa : LinearLayout
    private lateinit var rlSport : LinearLayout
    lateinit var txtTotalRequest : TextView
    lateinit var btnMyRequest : RelativeLayout
    private lateinit var menuRoomNumber: ImageView

    private lateinit var rlBedding: LinearLayout
    private lateinit var rlBath: LinearLayout
    private lateinit var rlTowel: LinearLayout
    private lateinit var rlEvents: LinearLayout
    private lateinit var rlFacilities: LinearLayout
    private lateinit var rlHouseKeeping: LinearLayout
    private lateinit var rlRecommendationArea: LinearLayout

    lateinit var llRowServices : LinearLayout
    lateinit var llRow2Services : LinearLayout
    private lateinit var llRowFacilities : LinearLayout
    lateinit var llRow2Facilities : LinearLayout
    private lateinit var llRowOthers : LinearLayout

    lateinit var rlHeader2 : LinearLayout

    lateinit var titleRoomServices : TextView
    private lateinit var titleRoomFacilities : TextView
    private lateinit var titleRoomOthers : TextView

    private lateinit var rlMeeting: LinearLayout
    private lateinit var rlWifi: LinearLayout
    private lateinit var rlCall :LinearLayout
    private lateinit var txtRoomNumber : TextView

    private lateinit var icShop : ImageView
    private lateinit var rlRoomNumber : RelativeLayout
    /**
     * Holds the last non-empty room list given to onGetRoomNumber; an empty list leaves both this
     * and listRoomNumber unchanged.
     */
    private var dataRoomNumber : List<PayloadResponse>? = null
    val api = ApiFactory.apiService
    /**
     * Rooms offered by the popup. A menu item's id equals its index here, so a click reads the
     * entry at that position.
     */
    private var listRoomNumber = ArrayList<PayloadResponse>()

    /**
     * Room context of the current stay, loaded from the "service" preferences in init and replaced
     * by a popup pick. idRoom comes from the key "roomCode" and idNumber from the key "idRoom";
     * idNumber is the fallback id for getMyRequestTotal.
     */
    var roomNumber = "-"
    var idRoom = ""
    var idNumber = ""
    /**
     * Hotel phone number for the Call Us tile. It is read only when that tile is clicked, so it
     * can be filled in after init.
     */
    var numberCall: String? = ""

    /**
     * Hotel context copied into the detailHotelService and hotelDescChat preferences before other
     * screens open. The string templates that assign these turn a null into the text "null", so
     * after a pick whose hotelId is null the field holds "null".
     */
    var hotelId: String? = ""
    var apiKeyHotel: String? = ""
    var hotelName: String? = ""
    var accessTokenHotel: String? = ""

    /**
     * Stay type from the "service" preferences; in init only the exact text "Upcoming" hides the
     * room header.
     */
    var tipeActiveTrips: String? = ""


    /**
     * supportActionBar!! throws if the theme supplies no action bar. init must follow
     * setContentView because it looks up views in that layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_service_trips)
        init()
    }

    /**
     * Runs in a fixed order. It binds views, applies the configured color, loads the stay context,
     * starts the background requests and then wires every tile. txtRoomNumber gets its text from
     * the preferences before any handler can run, since all room checks read that text.
     */
    @SuppressLint("SetTextI18n")
    fun init(){
        rlRestaurant = findViewById<View>(R.id.rlRestaurant) as LinearLayout
        rlLaundry = findViewById<View>(R.id.rlLaundry) as LinearLayout
        rlRental = findViewById<View>(R.id.rlRental) as LinearLayout
        rlSpa = findViewById<View>(R.id.rlSpa) as LinearLayout
        rlSport = findViewById<View>(R.id.rlSport) as LinearLayout
        txtTotalRequest = findViewById<View>(R.id.txtTotalRequest) as TextView
        rlMeeting = findViewById<View>(R.id.rlMeeting) as LinearLayout
        btnMyRequest = findViewById<View>(R.id.btnMyRequest) as RelativeLayout
        menuRoomNumber = findViewById<View>(R.id.menuRoomNumber) as ImageView
        rlEvents = findViewById<View>(R.id.rlEvents) as LinearLayout
        rlFacilities = findViewById<View>(R.id.rlFacilities) as LinearLayout
        rlRecommendationArea = findViewById<View>(R.id.rlRecommendationArea) as LinearLayout
        rlWifi = findViewById<View>(R.id.rlWifi) as LinearLayout

        rlCall = findViewById<View>(R.id.rlCall) as LinearLayout

        rlBedding = findViewById<View>(R.id.rlBedding) as LinearLayout
        rlBath = findViewById<View>(R.id.rlBath) as LinearLayout
        rlTowel = findViewById<View>(R.id.rlTowel) as LinearLayout
        rlHouseKeeping = findViewById<View>(R.id.rlHouseKeeping) as LinearLayout
        txtRoomNumber = findViewById<View>(R.id.txtRoomNumber) as TextView
        icShop = findViewById<View>(R.id.icShop) as ImageView
        llRowServices = findViewById<View>(R.id.llRowServices) as LinearLayout
        llRow2Services = findViewById<View>(R.id.llRow2Services) as LinearLayout
        llRowFacilities = findViewById<View>(R.id.llRowFacilities) as LinearLayout
        llRow2Facilities = findViewById<View>(R.id.llRow2Facilities) as LinearLayout
        llRowOthers = findViewById<View>(R.id.llRowOthers) as LinearLayout
        rlHeader2 = findViewById<View>(R.id.rlHeader2) as LinearLayout
        titleRoomServices = findViewById<View>(R.id.titleRoomServices) as TextView
        titleRoomFacilities = findViewById<View>(R.id.titleRoomFacilities) as TextView
        titleRoomOthers = findViewById<View>(R.id.titleRoomOthers) as TextView



        // The color is stored as hex without "#", and the default FF40C4FF is in ARGB form. Only a
        // different value recolors the button and shop icon; for example, "FF0000FF" is parsed as
        // #FF0000FF. Color.parseColor throws IllegalArgumentException unless the text is 6 or 8
        // hex digits.
        val shared = getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        val colorPrimary = shared.getString("colorPrimary","FF40C4FF")
        if(colorPrimary != "FF40C4FF"){
            btnMyRequest.setBackgroundColor(Color.parseColor("#$colorPrimary"))
            icShop.setBackgroundColor(Color.parseColor("#$colorPrimary"))
        }

        checkPMS()

        (findViewById<View>(R.id.btnBackServices) as ImageView).setOnClickListener {
            // Takes the default back handling, which finishes this activity like the system back
            // key.
            super.onBackPressed()
        }

        btnMyRequest.setOnClickListener {
            // Empties the DetailMyRequest file before the request list opens. commit writes
            // synchronously on the main thread, and its result is ignored.
            val servicePrefs = getSharedPreferences("DetailMyRequest", Context.MODE_PRIVATE)
            val edtService = servicePrefs.edit()
            edtService.clear()
            edtService.commit()

            goMyRequest()

        }
        // Missing keys fall back to "-" for text and "0" for the ids, and the templates make every
        // field a non-null String. For example, with no RoomNumber stored, roomNumber is "-", the
        // no-room state.
        val ss = getSharedPreferences("service", Context.MODE_PRIVATE)
        roomNumber = "${ss.getString("RoomNumber", "-")}"
        idRoom = "${ss.getString("roomCode", "0")}"
        idNumber = "${ss.getString("idRoom", "0")}"

        hotelId =  "${ss.getString("hotelId", "-")}"
        apiKeyHotel =  "${ss.getString("apiKeyHotel", "-")}"
        hotelName =  "${ss.getString("hotelName", "-")}"

        tipeActiveTrips = "${ss.getString("tipe", "-")}"

        val sharedAccToken = getSharedPreferences("accesTokenChat", Context.MODE_PRIVATE)
        accessTokenHotel = "${sharedAccToken.getString("accessToken", "-")}"

        Log.e("TAG", "INIT SERVICE tipeActiveTrips : "+ tipeActiveTrips  )

        Log.e("TAG", "INIT SERVICE idNumber : "+ idNumber  )

        // Mirrors the loaded hotel context right away, so detailHotelService matches this stay
        // before any room list is received or any room is picked.
        val shareDetail = getSharedPreferences("detailHotelService", Context.MODE_PRIVATE)
        val editDetailService = shareDetail?.edit()
        editDetailService?.putString("hotelId", hotelId)
        editDetailService?.putString("apiKeyHotel", apiKeyHotel)
        editDetailService?.putString("hotelName", hotelName)
        editDetailService?.putString("accessToken", accessTokenHotel)
        editDetailService?.commit()

        Log.e("TAG", "INIT HOTEL ID : "+  hotelId)

        // Shows either the "-" sentinel or the stored number. Every later room check compares this
        // view's text, not the roomNumber field.
        txtRoomNumber.text = roomNumber

        // The null-safe equals is false for a null tipeActiveTrips, so only the exact text
        // "Upcoming" hides the number and the header row.
        if(tipeActiveTrips.equals("Upcoming") ){
            txtRoomNumber.visibility = View.GONE
            rlHeader2.visibility = View.GONE
        }

        txtRoomNumber.setOnClickListener {
            showPopupRoomNumber(it)
        }
        menuRoomNumber.setOnClickListener {
            showPopupRoomNumber(it)
        }

        // Requests CALL_PHONE with request code 1 only when it is not granted and no rationale is
        // due. After the user declines once, the rationale check returns true and no new prompt is
        // made here.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CALL_PHONE)) {
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CALL_PHONE), 1)
            }
        }

        rlEvents.setOnClickListener {
            val intent = Intent(this, EventsActivity::class.java)
            startActivity(intent)
        }

        rlFacilities.setOnClickListener {
            val intent = Intent(this, FacilitiesActivity::class.java)
            startActivity(intent)
        }
        rlRecommendationArea.setOnClickListener {
            val intent = Intent(this, RecommendationAreaActivity::class.java)
            startActivity(intent)
        }
        // Builds the session sent with the first requests: the user id from userLogin plus the
        // current instant, formatted as yyyy-MM-dd HH:mm:ss in UTC with no zone marker in the
        // text. Missing login keys default to a single space.
        val pRefsUser = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val token = pRefsUser.getString("accessToken", " ")
        val userId = pRefsUser.getString("userId", " ")
        val pattern = "yyyy-MM-dd HH:mm:ss"
        val formatter2: DateTimeFormatter = DateTimeFormatter.ofPattern(pattern).withZone(ZoneOffset.UTC)
        val sDate = formatter2.format(Instant.now())
        val sessionRoom = SessionResponse()
        sessionRoom.userId = userId
        sessionRoom.timestamp = sDate
        val room = RoomRequest()
        room.session = sessionRoom

        // Both requests share one session and are launched separately on Dispatchers.IO, so their
        // order of completion is not fixed.
        getRoomNumber(room,"$token")
        getCallWithUS(room, "$token")

        rlRestaurant.setOnClickListener {
            // Writes the hotel context again because a popup pick may have changed these fields
            // since init.
            val shareDetail = getSharedPreferences("detailHotelService", Context.MODE_PRIVATE)
            val editDetailService = shareDetail?.edit()
            editDetailService?.putString("hotelId", hotelId)
            editDetailService?.putString("apiKeyHotel", apiKeyHotel)
            editDetailService?.putString("hotelName", hotelName)
            editDetailService?.putString("accessToken", accessTokenHotel)
            editDetailService?.commit()
            // The restaurant needs a chosen room. With "-" the click does nothing, and no dialog
            // appears.
            if (txtRoomNumber.text.toString() != "-") {

                val restoPrefs = getSharedPreferences("dataCartOrder", Context.MODE_PRIVATE)
                // dataSizeCart must be an integer string, or toInt throws NumberFormatException.
                // The loop range is inclusive: the default "1" clears dataRestoOrder0 and
                // dataRestoOrder1, and "3" clears the four files 0 to 3.
                val dataSizeCart = restoPrefs.getString("dataSizeCart", "1")
                val totalSize = dataSizeCart!!.toInt()
                Log.e("TAG", "total Size Cart : $totalSize")
                for (i in 0..totalSize) {
                    val sharePutRestoOrder = getSharedPreferences("dataRestoOrder$i", Context.MODE_PRIVATE)
                    val espuRestoOrder = sharePutRestoOrder.edit()
                    espuRestoOrder.clear()
                    espuRestoOrder.commit()
                }

                // The cart file is cleared only after its size has been read above. Reversing the
                // order would always fall back to the default "1".
                val sharePutRestoCart = getSharedPreferences("dataCartOrder", Context.MODE_PRIVATE)
                val espuRestoCart = sharePutRestoCart.edit()
                espuRestoCart.clear()
                espuRestoCart.commit()

                val shareRestoCode = getSharedPreferences("restoCode", Context.MODE_PRIVATE)
                val espRestoCode = shareRestoCode.edit()
                espRestoCode.clear()
                espRestoCode.commit()

                val shareDetailResto = getSharedPreferences("restaurant", Context.MODE_PRIVATE)
                val espDetailResto = shareDetailResto.edit()
                espDetailResto.clear()
                espDetailResto.commit()

                val shareChat = getSharedPreferences("chatOrder", Context.MODE_PRIVATE)
                val espChat = shareChat.edit()
                espChat.clear()
                espChat.commit()


                // dataRestoOrder without a suffix is a separate file from the numbered ones
                // cleared in the loop.
                val preferences = getSharedPreferences("dataRestoOrder", Context.MODE_PRIVATE)
                val edtPrefs = preferences.edit()
                edtPrefs.clear()
                edtPrefs.commit()



                // Hands the room to the next screen under the keys id, idNumber and roomNumber
                // (lower-case r). The bedding, bath, towel and housekeeping tiles write the key
                // RoomNumber instead.
                val restoPrefs2= getSharedPreferences("dataRoom", Context.MODE_PRIVATE)
                val editorPrefs2 = restoPrefs2.edit()
                editorPrefs2.putString("id", idRoom)
                editorPrefs2.putString("idNumber", idNumber)
                editorPrefs2.putString("roomNumber", txtRoomNumber.text.toString())
                editorPrefs2.commit()

                goRestaurant()

            }

        }
        // Before any room list is loaded, listRoomNumber is empty, so index 0 falls back to
        // idNumber from the preferences. The first request is therefore for the stay this screen
        // opened with.
        getMyRequestTotal(0)
        // Laundry, rental, spa, sport and meeting only show a maintenance warning, and only once a
        // room is chosen; with "-" a click does nothing.
        rlLaundry.setOnClickListener {
            if (txtRoomNumber.text.toString() != "-") {
                dialogError("Sorry, this feature Under Maintenance")
            }
        }
        rlRental.setOnClickListener {
            if (txtRoomNumber.text.toString() != "-") {
                dialogError("Sorry, this feature Under Maintenance")
            }
        }
        rlSpa.setOnClickListener {
            if (txtRoomNumber.text.toString() != "-") {
                dialogError("Sorry, this feature Under Maintenance")
            }
        }
        rlSport.setOnClickListener {
            if (txtRoomNumber.text.toString() != "-") {
                dialogError("Sorry, this feature Under Maintenance")
            }
        }
        rlMeeting.setOnClickListener {
            if (txtRoomNumber.text.toString() != "-") {
                dialogError("Sorry, this feature Under Maintenance")
            }
        }

        // Wifi is gated by the same room check, and goWifi repeats it with a dialog.
        rlWifi.setOnClickListener {
            if (txtRoomNumber.text.toString() != "-") {
                goWifi()
            }
        }
        // ACTION_CALL places the call directly and needs the CALL_PHONE permission requested in
        // init; without it the number is only put in the dialer. The number is read at click
        // time, so an empty numberCall yields the bare URI "tel:".
        rlCall.setOnClickListener {
            val granted = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
            val intent = Intent(if (granted) Intent.ACTION_CALL else Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$numberCall")
            startActivity(intent)
        }


        // Bedding, bath, towel and housekeeping have no room check, so they open even with "-" and
        // store that text as RoomNumber. Each clears its own feature file and the shared chatOrder
        // file before opening.
        rlBedding.setOnClickListener {

                val preferences = getSharedPreferences("dataRoom", Context.MODE_PRIVATE)
                val editorPrefs = preferences.edit()
                editorPrefs.putString("RoomNumber", txtRoomNumber.text.toString())
                editorPrefs.commit()

                val sharedReg =  getSharedPreferences("bedding", Context.MODE_PRIVATE)
                val edtBedClear = sharedReg.edit()
                edtBedClear.clear()
                edtBedClear.commit()

                val sharedChatLocal =  getSharedPreferences("chatOrder", Context.MODE_PRIVATE)
                val edtChatClear = sharedChatLocal.edit()
                edtChatClear.clear()
                edtChatClear.commit()

                goBedding()
        }

        // Same steps as bedding, using the bath file.
        rlBath.setOnClickListener {

                val preferences = getSharedPreferences("dataRoom", Context.MODE_PRIVATE)
                val editorPrefs = preferences.edit()
                editorPrefs.putString("RoomNumber", txtRoomNumber.text.toString())
                editorPrefs.commit()

                val sharedReg =  getSharedPreferences("bath", Context.MODE_PRIVATE)
                val edtBathClear = sharedReg.edit()
                edtBathClear.clear()
                edtBathClear.commit()

                val sharedChatLocal =  getSharedPreferences("chatOrder", Context.MODE_PRIVATE)
                val edtChatClear = sharedChatLocal.edit()
                edtChatClear.clear()
                edtChatClear.commit()

                goBath()
        }

        rlTowel.setOnClickListener {

                val preferences = getSharedPreferences("dataRoom", Context.MODE_PRIVATE)
                val editorPrefs = preferences.edit()
                editorPrefs.putString("RoomNumber", txtRoomNumber.text.toString())
                editorPrefs.commit()

                val sharedReg =  getSharedPreferences("towel", Context.MODE_PRIVATE)
                val edtTowelClear = sharedReg.edit()
                edtTowelClear.clear()
                edtTowelClear.commit()

                val sharedChatLocal =  getSharedPreferences("chatOrder", Context.MODE_PRIVATE)
                val edtChatClear = sharedChatLocal.edit()
                edtChatClear.clear()
                edtChatClear.commit()

                goTowel()
        }

        rlHouseKeeping.setOnClickListener {

                val preferences = getSharedPreferences("dataRoom", Context.MODE_PRIVATE)
                val editorPrefs = preferences.edit()
                editorPrefs.putString("RoomNumber", txtRoomNumber.text.toString())
                editorPrefs.commit()

                val sharedReg =  getSharedPreferences("housekeeping", Context.MODE_PRIVATE)
                val edtHouseKeepingClear = sharedReg.edit()
                edtHouseKeepingClear.clear()
                edtHouseKeepingClear.commit()

                val sharedChatLocal =  getSharedPreferences("chatOrder", Context.MODE_PRIVATE)
                val edtChatClear = sharedChatLocal.edit()
                edtChatClear.clear()
                edtChatClear.commit()

                goHouseKeeping()
        }

    }

    fun checkPMS(){
        var response: Response<*>? = null

        // GlobalScope ties the work to the process, not to this activity, so leaving the screen
        // does not cancel it.
        GlobalScope.launch(context = Dispatchers.IO) {
            checkPmsRequest(this@ServiceTripsActivity, response)
        }
    }

    /**
     * Builds {"session":{"userId","timestamp"},"payload":{"hotelId"}} from the current hotelId
     * field, so calling it after a popup pick targets the newly chosen hotel. With org.json,
     * putting a null value removes the key, so a null userId or hotelId is simply left out of the
     * body.
     */
    fun getCallWithUS(room: RoomRequest, accessToken: String){
        var response: Response<*>? = null
        val nSession = JSONObject()
        nSession.put("userId", room.session?.userId)
        nSession.put("timestamp", room.session?.timestamp)
        val nPayload = JSONObject()
        nPayload.put("hotelId", hotelId)
        val json = JSONObject()
        json.put("session", nSession)
        json.put("payload", nPayload)
        val jsonObj = json.toString()
        val body = jsonObj.toRequestBody("application/json".toMediaTypeOrNull())

        GlobalScope.launch(context = Dispatchers.IO) {
            callWithUsRequest(this@ServiceTripsActivity, response, accessToken, body)
        }
    }

    /**
     * Styles the seven room-gated tiles from the current text. "-" gives them the bg_wifi
     * drawable, and any room clears their background through resource 0. Below API 16 the older
     * setBackgroundDrawable is used because View.setBackground was added in that level. The
     * bedding-style tiles are not touched.
     */
    fun getConditionMenu() {
        if (txtRoomNumber.text.toString() == "-"){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                rlRestaurant.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_wifi))
                rlLaundry.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_wifi))
                rlRental.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_wifi))
                rlSpa.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_wifi))
                rlSport.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_wifi))
                rlMeeting.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_wifi))
                rlWifi.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_wifi))
            } else {
                rlRestaurant.background = ContextCompat.getDrawable(this, R.drawable.bg_wifi)
                rlLaundry.background = ContextCompat.getDrawable(this, R.drawable.bg_wifi)
                rlRental.background = ContextCompat.getDrawable(this, R.drawable.bg_wifi)
                rlSpa.background = ContextCompat.getDrawable(this, R.drawable.bg_wifi)
                rlSport.background = ContextCompat.getDrawable(this, R.drawable.bg_wifi)
                rlMeeting.background = ContextCompat.getDrawable(this, R.drawable.bg_wifi)
                rlWifi.background = ContextCompat.getDrawable(this, R.drawable.bg_wifi)
            }
        }else{
            rlRestaurant.setBackgroundResource(0)
            rlLaundry.setBackgroundResource(0)
            rlRental.setBackgroundResource(0)
            rlSpa.setBackgroundResource(0)
            rlSport.setBackgroundResource(0)
            rlMeeting.setBackgroundResource(0)
            rlWifi.setBackgroundResource(0)

        }

    }

    /**
     * The body holds only the session object, unlike getCallWithUS and getMyRequest, which also
     * send a payload.
     */
    fun getRoomNumber(room: RoomRequest, accessToken: String){
        var response: Response<*>? = null
        val nSession = JSONObject()
        nSession.put("userId", room.session?.userId)
        nSession.put("timestamp", room.session?.timestamp)
        val json = JSONObject()
        json.put("session", nSession)
        val jsonObj = json.toString()
        val body = jsonObj.toRequestBody("application/json".toMediaTypeOrNull())


        GlobalScope.launch(context = Dispatchers.IO) {
            roomNumberRequest(this@ServiceTripsActivity, response, accessToken, body)
        }
   }

    /**
     * An empty list keeps the previous rooms and only restyles the tiles. A non-empty list
     * replaces the contents of listRoomNumber in place, so the popup reads the same list object,
     * and detailHotelService is rewritten from the current fields. txtRoomNumber is not changed
     * here, so the styling follows the room loaded in init or picked earlier.
     */
    fun onGetRoomNumber(data: List<PayloadResponse>){
        if (data.isEmpty()){
            getConditionMenu()
        }else{
            dataRoomNumber = data
            listRoomNumber.clear()
            dataRoomNumber?.let { listRoomNumber.addAll(it)}
            Log.e("TAG", "Room Number Size: ${listRoomNumber.size}")

            val shareDetail = getSharedPreferences("detailHotelService", Context.MODE_PRIVATE)
            val editDetailService = shareDetail?.edit()
            Log.e("TAG", "HOTEL ID SERVICE ACTIVITY : "+  hotelId)

            editDetailService?.putString("hotelId", hotelId)
            editDetailService?.putString("apiKeyHotel", apiKeyHotel)
            editDetailService?.putString("hotelName", hotelName)
            editDetailService?.putString("accessToken", accessTokenHotel)
            editDetailService?.commit()

            Log.e("TAG", "HOTEL ID : "+  hotelId)

            getConditionMenu()
        }
    }

    /**
     * Each item's id and order are both its list index, so item.itemId maps straight back to
     * listRoomNumber. An empty list shows a popup with no items.
     */
    fun showPopupRoomNumber(v: View) {
        val popup = PopupMenu(this, v)
        for (i in listRoomNumber.indices) {
            popup.menu.add(Menu.NONE, i, i, listRoomNumber[i].roomNumber)
        }
        popup.setOnMenuItemClickListener { item ->
            Log.e("TAG", "DATA ID AXX ")
            // Sent before idNumber is updated, but getMyRequestTotal takes the id from
            // listRoomNumber at this index, so the request already targets the new room.
            getMyRequestTotal(item.itemId)
            txtRoomNumber.text =""+ listRoomNumber[item.itemId].roomNumber
            Log.e("TAG", "DATA ID XX ")
            Log.e("TAG", "DATA ID : " + listRoomNumber[item.itemId].roomId)
            idRoom = ""+ listRoomNumber[item.itemId].roomId
            idNumber = ""+ listRoomNumber[item.itemId].id

            hotelId = "${listRoomNumber[item.itemId].hotelId}"
            apiKeyHotel = "${listRoomNumber[item.itemId].apiKey}"
            hotelName = "${listRoomNumber[item.itemId].hotelName}"
            accessTokenHotel = "${listRoomNumber[item.itemId].accessToken}"

            // Stored right away so the screens opened next see the picked hotel rather than the
            // one loaded in init.
            val shareDetail = getSharedPreferences("detailHotelService", Context.MODE_PRIVATE)
            val editDetailService = shareDetail?.edit()
            editDetailService?.putString("hotelId", hotelId)
            editDetailService?.putString("apiKeyHotel", apiKeyHotel)
            editDetailService?.putString("hotelName", hotelName)
            editDetailService?.putString("accessToken", accessTokenHotel)
            editDetailService?.commit()

            Log.e("TAG", "HOTEL ID : "+  hotelId)

            // Call Us dials the chosen room's hotel, so its number is asked again.
            val pRefsUser = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
            val session = SessionResponse()
            session.userId = pRefsUser.getString("userId", " ")
            session.timestamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(Instant.now())
            getCallWithUS(RoomRequest().apply { this.session = session }, "${pRefsUser.getString("accessToken", " ")}")

            // Runs after the text change above, so the tiles follow the picked room.
            getConditionMenu()

            // Returning false reports the click as not consumed by this listener.
            false
        }
        popup.show()
    }

    /**
     * Builds a fresh session on each call, so the timestamp is the send time. getOrNull yields
     * null for an index outside the list, which selects idNumber; for example, index 0 before any
     * rooms load.
     */
    fun getMyRequestTotal(index: Int){
        val pRefsUser = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val token = pRefsUser.getString("accessToken", " ")
        val userId = pRefsUser.getString("userId", " ")
        val pattern = "yyyy-MM-dd HH:mm:ss"
        val formatter2: DateTimeFormatter = DateTimeFormatter.ofPattern(pattern).withZone(ZoneOffset.UTC)
        val sDate = formatter2.format(Instant.now())
        val sessionRoom = SessionResponse()
        sessionRoom.userId = userId
        sessionRoom.timestamp = sDate
        val room = RoomRequest()
        room.session = sessionRoom
        // The stay of the room picked at index, or before any pick the stay this hub was opened for.
        getMyRequest(room, "$token", listRoomNumber.getOrNull(index)?.id ?: idNumber, index)
    }

    /**
     * Sends {"session":{"userId","timestamp"},"payload":{"id":id}}; only id from the arguments
     * goes into the payload.
     */
    fun getMyRequest(room: RoomRequest, accessToken: String, id: String, index: Int){
        var response: Response<*>? = null

        val nSession = JSONObject()
        nSession.put("userId", room.session?.userId)
        nSession.put("timestamp", room.session?.timestamp)
        val nPayload = JSONObject()
        nPayload.put("id", id)
        val json = JSONObject()
        json.put("session", nSession)
        json.put("payload", nPayload)
        val jsonObj = json.toString()
        val body = jsonObj.toRequestBody("application/json".toMediaTypeOrNull())

        GlobalScope.launch(context = Dispatchers.IO) {
            myRequestRequest(this@ServiceTripsActivity, response, accessToken, body)
        }
    }
    /**
     * Builds and shows a dialog, so it must run on the main thread; the OK button only dismisses
     * it.
     */
    fun dialogError(msg:String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
        builder.setMessage(msg)
        builder.show()
    }
    /**
     * Stores the displayed room text, "-" included, under roomNumber in the goMyRequest file
     * before opening the request list.
     */
    fun goMyRequest(){
        val myRequestPrefs= getSharedPreferences("goMyRequest", Context.MODE_PRIVATE)
        val editorMyRequest = myRequestPrefs.edit()
        editorMyRequest.putString("roomNumber",txtRoomNumber.text.toString())
        editorMyRequest.commit()

        val intent = Intent(this, MyRequestActivity::class.java)
        startActivity(intent)
    }
    /**
     * The restaurant tile calls this only after its own room check, after the ordering files are
     * reset and dataRoom is written.
     */
    fun goRestaurant(){
        if (txtRoomNumber.text.equals("-")){
            dialogError("Please choose your room number first")
        }else {
            val intent = Intent(this, RestaurantActivity::class.java)
            startActivity(intent)
        }
    }
    fun goWifi(){
        if (txtRoomNumber.text.equals("-")){
            dialogError("Please choose your room number first")
        }else {
            val intent = Intent(this,WifiActivity::class.java)
            startActivity(intent)
        }
    }
    /**
     * Writes the hotel context to hotelDescChat, a different file from detailHotelService, before
     * opening. goBath, goTowel and goHouseKeeping repeat the same four writes.
     */
    fun goBedding(){
        val sharedReg =  getSharedPreferences("hotelDescChat", Context.MODE_PRIVATE)
        val edtHotelDesc = sharedReg?.edit()
        edtHotelDesc?.putString("hotelId", hotelId)
        edtHotelDesc?.putString("apiKeyHotel", apiKeyHotel)
        edtHotelDesc?.putString("hotelName", hotelName)
        edtHotelDesc?.putString("accessToken", accessTokenHotel)
        edtHotelDesc?.commit()
        val intent = Intent(this,BeddingActivity::class.java)
        startActivity(intent)
    }

    fun goBath(){
        val sharedReg =  getSharedPreferences("hotelDescChat", Context.MODE_PRIVATE)
        val edtHotelDesc = sharedReg?.edit()
        edtHotelDesc?.putString("hotelId", hotelId)
        edtHotelDesc?.putString("apiKeyHotel", apiKeyHotel)
        edtHotelDesc?.putString("hotelName", hotelName)
        edtHotelDesc?.putString("accessToken", accessTokenHotel)
        edtHotelDesc?.commit()

        // These log the context that was just written, so it can be compared with what the bath
        // screen receives.
        Log.e("TAG", "goBath - hotelId : "+  hotelId)
        Log.e("TAG", "goBath - hotelName : "+  hotelName)

        val intent = Intent(this, BathActivity::class.java)
        startActivity(intent)
    }

    fun goTowel(){
        val sharedReg =  getSharedPreferences("hotelDescChat", Context.MODE_PRIVATE)
        val edtHotelDesc = sharedReg?.edit()
        edtHotelDesc?.putString("hotelId", hotelId)
        edtHotelDesc?.putString("apiKeyHotel", apiKeyHotel)
        edtHotelDesc?.putString("hotelName", hotelName)
        edtHotelDesc?.putString("accessToken", accessTokenHotel)
        edtHotelDesc?.commit()
        val intent = Intent(this, TowelActivity::class.java)
        startActivity(intent)
    }

    fun goHouseKeeping(){
        val sharedReg =  getSharedPreferences("hotelDescChat", Context.MODE_PRIVATE)
        val edtHotelDesc = sharedReg?.edit()
        edtHotelDesc?.putString("hotelId", hotelId)
        edtHotelDesc?.putString("apiKeyHotel", apiKeyHotel)
        edtHotelDesc?.putString("hotelName", hotelName)
        edtHotelDesc?.putString("accessToken", accessTokenHotel)
        edtHotelDesc?.commit()
        val intent = Intent(this, HouseKeepingActivity::class.java)
        startActivity(intent)
    }

}

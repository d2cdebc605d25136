/*
 * Runs the in-stay services hub: it binds the service tiles, loads the guest's rooms and keeps a
 * current room and its hotel in fields that the tile handlers read. Each request body carries a
 * session of the stored user id and a UTC timestamp from the "userLogin" preferences, and is sent
 * as JSON by request functions launched on the IO dispatcher. onGetRoomNumber takes a room list,
 * fills the fields from its first entry and calls getConditionMenu, which recolors tiles and asks
 * for the call-us data. Picking a room in the popup replaces those fields and the room label. A
 * label of "-" means no room is chosen and blocks most room features. Before several feature
 * screens open, the handlers copy the hotel and room into shared preferences such as
 * "detailHotelService", "dataRoom" and "hotelDescChat", and clear that feature's old order data.
 */
package com.garlevio.mrahotel.ui.trips.service

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.data.api.ApiService
import com.garlevio.mrahotel.model.PayloadResponse
import com.garlevio.mrahotel.model.SessionResponse
import com.garlevio.mrahotel.model.room.RoomRequest
import com.garlevio.mrahotel.ui.trips.service.bath.BathActivity
import com.garlevio.mrahotel.ui.trips.service.bedding.BeddingActivity
import com.garlevio.mrahotel.ui.trips.service.callus.CallUsActivity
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

class ServiceTripsFragment : Fragment() {
    private val api: ApiService = ApiFactory.getApiService()

    /**
     * Rooms from the last non-empty list given to onGetRoomNumber. A room's position here is also
     * its popup item id, so the list must stay the same between showing the popup and a pick.
     */
    private var listRoomNumber: ArrayList<PayloadResponse> = ArrayList()
    private lateinit var llRowServices: LinearLayout
    private lateinit var llRow2Services: LinearLayout
    private lateinit var btnMyRequest: RelativeLayout
    private lateinit var txtRoomNumber: TextView
    private lateinit var titleRoomOthers: TextView
    private lateinit var titleRoomFacilities: TextView
    private lateinit var titleRoomServices: TextView
    private lateinit var llRow2Facilities: LinearLayout
    private lateinit var llRowFacilities: LinearLayout
    private lateinit var llRowOthers: LinearLayout
    private lateinit var txtTotalRequest: TextView
    private lateinit var rlLaundry: LinearLayout
    private lateinit var rlRestaurant: LinearLayout
    private lateinit var rlRental: LinearLayout
    private lateinit var rlSpa: LinearLayout
    private lateinit var rlSport: LinearLayout
    private lateinit var rlMeeting: LinearLayout
    private lateinit var rlCall: LinearLayout
    private lateinit var icShop: ImageView
    private lateinit var rlWifi: LinearLayout
    private lateinit var rlHouseKeeping: LinearLayout
    private lateinit var rlTowel: LinearLayout
    private lateinit var rlBath: LinearLayout
    private lateinit var rlBedding: LinearLayout
    private lateinit var rlEvents: LinearLayout
    private lateinit var rlFacilities: LinearLayout
    private lateinit var rlRecommendationArea: LinearLayout
    private lateinit var rlRoomNumber: LinearLayout
    private lateinit var  rlHeader2: LinearLayout
    /**
     * Set in onAttach to the host activity.
     */
    private var myContext: FragmentActivity? = null
    /**
     * idRoom and idNumber hold the roomId and id of the current room. They go into "dataRoom" when
     * the restaurant opens.
     */
    var idRoom: String = ""
    var idNumber : String = ""
    /**
     * Appended after "tel:" when the call tile is tapped. It starts as an empty string.
     */
    var numberCall : String? = ""
    /**
     * Hotel of the current room. It is first read from the "service" preferences in onCreateView,
     * then replaced by onGetRoomNumber or a popup pick, and copied into preferences for the
     * screens opened from here.
     */
    var hotelId : String? = ""
    var apiKeyHotel : String? = ""
    var hotelName : String? = ""
    var accessTokenHotel : String? = ""
    /**
     * The Wi-Fi tile does nothing unless this is true.
     */
    var haveRoom : Boolean = false
    /**
     * Holds the last non-empty list itself, while listRoomNumber holds a copy of its items for the
     * popup.
     */
    private var dataRoomNumber: List<PayloadResponse>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    /**
     * Casts the host to FragmentActivity before the base call. A host of any other activity type
     * makes the cast throw ClassCastException.
     */
    override fun onAttach(activity: Activity) {
        myContext = activity as FragmentActivity
        super.onAttach(activity)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_service_trips, container, false)

        // Every lateinit view field is bound here, so any method touching these views must not run
        // before onCreateView has reached this point.
        rlLaundry = root.findViewById(R.id.rlLaundry)
        rlRestaurant = root.findViewById(R.id.rlRestaurant)
        rlRental = root.findViewById(R.id.rlRental)
        rlSpa = root.findViewById(R.id.rlSpa)
        rlSport = root.findViewById(R.id.rlSport)
        rlMeeting = root.findViewById(R.id.rlMeeting)
        txtTotalRequest = root.findViewById(R.id.txtTotalRequest)
        icShop = root.findViewById(R.id.icShop)

        rlWifi = root.findViewById(R.id.rlWifi)
        rlCall = root.findViewById(R.id.rlCall)
        rlBedding = root.findViewById(R.id.rlBedding)
        rlBath = root.findViewById(R.id.rlBath)
        rlTowel = root.findViewById(R.id.rlTowel)
        rlHouseKeeping = root.findViewById(R.id.rlHouseKeeping)
        rlEvents = root.findViewById(R.id.rlEvents)
        rlFacilities = root.findViewById(R.id.rlFacilities)
        rlRecommendationArea = root.findViewById(R.id.rlRecommendationArea)
        // rlRoomNumber and rlHeader2 are both bound to the rlHeader2 view, so the room popup opens
        // from that header.
        rlRoomNumber = root.findViewById(R.id.rlHeader2)
        btnMyRequest = root.findViewById(R.id.btnMyRequest)
        txtRoomNumber = root.findViewById(R.id.txtRoomNumber)
        llRowServices = root.findViewById(R.id.llRowServices)
        llRow2Services = root.findViewById(R.id.llRow2Services)
        llRowFacilities = root.findViewById(R.id.llRowFacilities)
        llRow2Facilities = root.findViewById(R.id.llRow2Facilities)
        llRowOthers = root.findViewById(R.id.llRowOthers)
        rlHeader2 = root.findViewById(R.id.rlHeader2)
        titleRoomServices = root.findViewById(R.id.titleRoomServices)
        titleRoomFacilities = root.findViewById(R.id.titleRoomFacilities)
        titleRoomOthers = root.findViewById(R.id.titleRoomOthers)
        var colorPalette: String? = null
        val sharedPreferences = requireContext().getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        colorPalette = sharedPreferences.getString("colorPrimary", "FF40C4FF")
        // A stored color other than the default is applied as "#" plus the stored text, which
        // Color.parseColor reads as RRGGBB or AARRGGBB hex. Text in any other form makes
        // parseColor throw IllegalArgumentException. With the key missing, the default string
        // comes back and the layout's own colors stay.
        if (!colorPalette.equals("FF40C4FF")) {
            btnMyRequest.setBackgroundColor(Color.parseColor("#$colorPalette"))
            icShop.setBackgroundColor(Color.parseColor("#$colorPalette"))
        }
        // Returns at once after launching the check on the IO dispatcher; nothing here waits for
        // its result.
        checkPMS()

        val sp = requireContext().getSharedPreferences("service", MODE_PRIVATE)
        // A missing key gives "-". The "" + prefix turns the nullable preference value into a
        // non-null String, so a stored null becomes the text "null".
        hotelId = "" + sp.getString("hotelId", "-")
        apiKeyHotel = "" + sp.getString("apiKeyHotel", "-")
        accessTokenHotel = "" + sp.getString("accessToken", "-")
        hotelName = "" + sp.getString("hotelName", "-")


        rlRoomNumber.setOnClickListener {
            showPopupRoomNumber(it)
        }

        btnMyRequest.setOnClickListener {
            goToMyRequest()
        }

        // Asks with request code 1 only when the permission is missing and Android reports that no
        // rationale is due. That is the case on the first ask and after the user chose not to be
        // asked again. After a plain earlier denial nothing is asked. The answer goes to the host
        // activity's onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CALL_PHONE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.CALL_PHONE)) {

                ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.CALL_PHONE), 1)
            }
        }



        rlRestaurant.setOnClickListener {

            // Hotel details are rewritten here, as on each resume, from the current fields.
            val sharedPref2 =
                context?.getSharedPreferences("detailHotelService", Context.MODE_PRIVATE)
            val editDetailService = sharedPref2?.edit()
            editDetailService?.putString("hotelId", hotelId)
            editDetailService?.putString("apiKeyHotel", apiKeyHotel)
            editDetailService?.putString("hotelName", hotelName)
            editDetailService?.putString("accessToken", accessTokenHotel)
            editDetailService?.commit()
            // Everything below needs a chosen room. With "-" a tap only refreshes the hotel
            // details above, so goRestaurant's own "-" check is not reached from this tile.
            if (txtRoomNumber.text.toString() != "-") {
                val sharedPref = requireActivity().getSharedPreferences("dataCartOrder", Context.MODE_PRIVATE)
                // The cart count must be read before "dataCartOrder" is cleared below. A missing
                // key counts as "1", and text that is not an integer makes toInt throw
                // NumberFormatException.
                val dataTotalSize = sharedPref.getString("dataSizeCart", "1")?.toInt()!!
                Log.e("TAG", "total Size Cart : $dataTotalSize")
                // The range is inclusive. A stored count of 3 clears dataRestoOrder0 through
                // dataRestoOrder3, which is four files, and the default of 1 clears
                // dataRestoOrder0 and dataRestoOrder1.
                for (i in 0..dataTotalSize) {
                    val sharedPrefRest = requireActivity().getSharedPreferences("dataRestoOrder"+i, Context.MODE_PRIVATE)
                    sharedPrefRest.edit().clear().commit()
                }
                // The cart, restaurant code, restaurant, chat and unsuffixed order files are
                // emptied, so the restaurant screen starts without a previous order.
                requireActivity().getSharedPreferences("dataCartOrder",Context.MODE_PRIVATE).edit().clear().commit()
                requireActivity().getSharedPreferences("restoCode",Context.MODE_PRIVATE).edit().clear().commit()
                requireActivity().getSharedPreferences("restaurant",Context.MODE_PRIVATE).edit().clear().commit()
                requireActivity().getSharedPreferences("chatOrder",Context.MODE_PRIVATE).edit().clear().commit()
                requireActivity().getSharedPreferences("dataRestoOrder",Context.MODE_PRIVATE).edit().clear().commit()
                // The room goes into "dataRoom" under "id", "idNumber" and "roomNumber" with a
                // lowercase r. The bedding, bath, towel and housekeeping tiles write "RoomNumber"
                // instead, so readers must use the matching key.
                val sp1 = requireContext().getSharedPreferences("dataRoom", MODE_PRIVATE)
                val editRoom = sp1.edit()
                editRoom?.putString("id", idRoom)
                editRoom?.putString("idNumber", idNumber)
                editRoom?.putString("roomNumber", txtRoomNumber.text.toString())
                editRoom?.commit()
                goRestaurant()
            }
        }

        // Laundry, rental, spa, sport and meeting only show a maintenance warning, and only when a
        // room is chosen. With "-" a tap on any of them does nothing.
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

        // Events, facilities and recommendation area open with no room check.
        rlEvents.setOnClickListener {
            activity?.let {
                it.startActivity(Intent(it, EventsActivity::class.java))

            }
        }

        rlFacilities.setOnClickListener {
            activity?.let {
                it.startActivity(Intent(it, FacilitiesActivity::class.java))

            }

        }

        rlRecommendationArea.setOnClickListener {
            activity?.let {
                it.startActivity(Intent(it, RecommendationAreaActivity::class.java))

            }

        }

        // Gated twice: haveRoom must be true here, and goWifi still refuses while the room label
        // is "-".
        rlWifi.setOnClickListener {
            if (haveRoom) {
                goWifi()
            }
        }

        // Without the CALL_PHONE permission the number is only put in the dialer.
        rlCall.setOnClickListener {
            val granted = ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
            val callIntent = Intent(if (granted) Intent.ACTION_CALL else Intent.ACTION_DIAL)
            callIntent.setData(Uri.parse("tel:" + numberCall ))
            // Uses the fragment's startActivity, which throws IllegalStateException if the
            // fragment is not attached to a host.
            startActivity(callIntent)
        }

        // The label, "-" included, is stored as "RoomNumber", and the bedding and chat order files
        // are emptied before goBedding checks the label. A tap with no room chosen still clears
        // them.
        rlBedding.setOnClickListener {
            val sp2 = requireContext().getSharedPreferences("dataRoom", MODE_PRIVATE)
            val editRoom2 = sp2.edit()
            editRoom2.putString("RoomNumber", txtRoomNumber.text.toString())
            editRoom2.commit()
            val sp = requireActivity().getSharedPreferences("bedding", MODE_PRIVATE)
            val editBedding = sp.edit()
            editBedding.clear()
            editBedding.commit()
            requireActivity().getSharedPreferences("chatOrder",Context.MODE_PRIVATE).edit().clear().commit()
            goBedding()
        }

        // Same steps as the bedding tile, with the "bath" order file and goBath.
        rlBath.setOnClickListener {
            val sp2 = requireContext().getSharedPreferences("dataRoom", MODE_PRIVATE)
            val editRoom2 = sp2.edit()
            editRoom2.putString("RoomNumber", txtRoomNumber.text.toString())
            editRoom2.commit()
            val sp = requireActivity().getSharedPreferences("bath", MODE_PRIVATE)
            val editBath = sp.edit()
            editBath.clear()
            editBath.commit()
            requireActivity().getSharedPreferences("chatOrder",Context.MODE_PRIVATE).edit().clear().commit()
            goBath()
        }

        // Same steps as the bedding tile, with the "towel" order file and goTowel.
        rlTowel.setOnClickListener {
            val sp2 = requireContext().getSharedPreferences("dataRoom", MODE_PRIVATE)
            val editRoom2 = sp2.edit()
            editRoom2.putString("RoomNumber", txtRoomNumber.text.toString())
            editRoom2.commit()
            val sp = requireActivity().getSharedPreferences("towel", MODE_PRIVATE)
            val editTowel = sp.edit()
            editTowel.clear()
            editTowel.commit()
            requireActivity().getSharedPreferences("chatOrder",Context.MODE_PRIVATE).edit().clear().commit()
            goTowel()
        }

        // Same steps as the bedding tile, with the "housekeeping" order file and goHouseKeeping.
        rlHouseKeeping.setOnClickListener {
            val sp2 = requireContext().getSharedPreferences("dataRoom", MODE_PRIVATE)
            val editRoom2 = sp2.edit()
            editRoom2.putString("RoomNumber", txtRoomNumber.text.toString())
            editRoom2.commit()
            val sp = requireActivity().getSharedPreferences("housekeeping", MODE_PRIVATE)
            val editHouseKeeping = sp.edit()
            editHouseKeeping.clear()
            editHouseKeeping.commit()
            requireActivity().getSharedPreferences("chatOrder",Context.MODE_PRIVATE).edit().clear().commit()
            goHouseKeeping()
        }
        // Session for the two start-up requests: the stored user id and the current UTC time in
        // yyyy-MM-dd HH:mm:ss form. Missing login values fall back to a single space.
        val sharedPref = requireContext().getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val restore_token = sharedPref.getString("accessToken", " ")
        val restore_userId = sharedPref.getString("userId", " ")
        val timeNow = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(Instant.now())
        val sessionResponse = SessionResponse()
        sessionResponse.userId =  restore_userId
        sessionResponse.timestamp = timeNow
        val requestRoom = RoomRequest()
        requestRoom.session = sessionResponse
        // The template turns a null token into the text "null". Neither request is awaited, so
        // their replies may arrive in either order and after the view has been returned.
        getRoomNumber(requestRoom, "$restore_token")
        checkOnGoing(requestRoom, "$restore_token")

        return root
    }

    /**
     * "detailHotelService" is rewritten on every resume, including the first one after creation,
     * from this hub's hotel fields, so what another screen stored there is dropped and the events
     * and facilities opened from here read this hub's hotel. onGetRoomNumber, a popup pick and the
     * restaurant tap write it too.
     */
    override fun onResume() {
        Log.e("TAG", "MASUK SINI onResume")
        val sharedPref2 =
            requireActivity().getSharedPreferences("detailHotelService", Context.MODE_PRIVATE)
        val editDetailService = sharedPref2?.edit()
        editDetailService?.clear()
        editDetailService?.putString("hotelId", hotelId)
        editDetailService?.putString("apiKeyHotel", apiKeyHotel)
        editDetailService?.putString("hotelName", hotelName)
        editDetailService?.putString("accessToken", accessTokenHotel)
        editDetailService?.commit()
        super.onResume()
    }

    /**
     * Sends {"session":{"userId":...,"timestamp":...}} with the given token to
     * checkOnGoingRequest, along with the fragment itself. The call returns at once. The work runs
     * in GlobalScope on the IO dispatcher, which is not tied to this fragment's lifecycle.
     */
    fun checkOnGoing(room: RoomRequest, accessToken: String){
        val session = JSONObject()
        // JSONObject.put with a null value leaves the key out, so a session with no user id is
        // sent without that key.
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)

        val jsnobject = JSONObject()
        jsnobject.put("session", session)

        val jsonString = jsnobject.toString()
        val requestBody = jsonString.toRequestBody("application/json".toMediaTypeOrNull())

        var response: Response<*>? = null
        GlobalScope.launch(Dispatchers.IO) {
            checkOnGoingRequest(this@ServiceTripsFragment, response, accessToken, requestBody)
        }
    }

    /**
     * Takes no session or token: only the fragment and a null response go to checkPMSRequest on
     * the IO dispatcher.
     */
    fun checkPMS(){
        var response: Response<*>? = null
        GlobalScope.launch(Dispatchers.IO) {
            checkPMSRequest(this@ServiceTripsFragment, response)
        }
    }

    /**
     * Builds the same session body as checkOnGoing plus {"payload":{"hotelId":...}}. hotelId is
     * read when this runs, so this must follow any change of the current hotel. getConditionMenu
     * calls it after onGetRoomNumber or a popup pick has set the fields.
     */
    fun getCallWithUS(room: RoomRequest, accessToken: String){
        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)
        val payload = JSONObject()
        payload.put("hotelId", hotelId)

        val jsnobject = JSONObject()
        jsnobject.put("session", session)
        jsnobject.put("payload", payload)

        val jsonString = jsnobject.toString()
        val requestBody = jsonString.toRequestBody("application/json".toMediaTypeOrNull())

        var response: Response<*>? = null
        GlobalScope.launch(Dispatchers.IO) {
            getCallWithUSRequest(this@ServiceTripsFragment, response, accessToken, requestBody)
        }
    }

    /**
     * Recolors the paid-service tiles by room state, then requests the call-us data for the
     * current hotel. With "-" the six tiles, plus Wi-Fi on Jelly Bean and later, get bg_wifi. With
     * a room chosen they get button_number, and Wi-Fi is left as it was. Needs the view created
     * and the fragment attached, on the main thread.
     */
    fun getConditionMenu(){
        if (txtRoomNumber.text.toString() == "-"){
            // Before Jelly Bean the View.background setter, which is setBackground, does not
            // exist, so setBackgroundDrawable is used. This branch leaves the Wi-Fi tile
            // untouched.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                rlRestaurant.setBackgroundDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.bg_wifi)
                )
                rlLaundry.setBackgroundDrawable(ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_wifi
                )
                )
                rlRental.setBackgroundDrawable(ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_wifi
                )
                )
                rlSpa.setBackgroundDrawable(ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_wifi
                )
                )
                rlSport.setBackgroundDrawable(ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_wifi
                )
                )
                rlMeeting.setBackgroundDrawable(ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_wifi
                )
                )
            } else {
                rlRestaurant.background = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_wifi
                )
                rlLaundry.background = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_wifi
                )
                rlRental.background = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_wifi
                )
                rlSpa.background = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_wifi
                )
                rlSport.background = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_wifi
                )
                rlMeeting.background = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_wifi
                )
                rlWifi.background = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_wifi
                )
            }
        }
        else{
            rlRestaurant.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.button_number
            )
            rlLaundry.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.button_number
            )
            rlRental.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.button_number
            )
            rlSpa.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.button_number
            )
            rlSport.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.button_number
            )
            rlMeeting.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.button_number
            )

        }

        // The session is rebuilt with a fresh timestamp rather than reused from onCreateView.
        val sharedPref = requireContext().getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val restore_token = sharedPref.getString("accessToken", " ")
        val restore_userId = sharedPref.getString("userId", " ")
        val timeNow = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(Instant.now())
        val sessionResponse = SessionResponse()
        sessionResponse.userId =  restore_userId
        sessionResponse.timestamp = timeNow
        val requestRoom = RoomRequest()
        requestRoom.session = sessionResponse
        getCallWithUS(requestRoom, "$restore_token")
    }

    /**
     * Sends only the session, with no payload, to getRoomNumberRequest on the IO dispatcher with
     * the given token.
     */
    fun getRoomNumber(room: RoomRequest, accessToken: String){
        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)

        val jsnobject = JSONObject()
        jsnobject.put("session", session)

        val jsonString = jsnobject.toString()
        val requestBody = jsonString.toRequestBody("application/json".toMediaTypeOrNull())

        var response: Response<*>? = null
        GlobalScope.launch(Dispatchers.IO) {
            getRoomNumberRequest(this@ServiceTripsFragment, response, accessToken, requestBody)
        }
    }

    /**
     * On a non-empty list the first room becomes current: its ids and hotel fields fill the fields
     * and "detailHotelService". The room label is not changed here, so room-gated tiles stay as
     * they were until a popup pick. An empty list changes nothing. Touches views, so it must run
     * on the main thread while the view exists.
     */
    fun onGetRoomNumber(data: List<PayloadResponse>){
        if(data.isNotEmpty()) {
            dataRoomNumber = data
            // Cleared and refilled rather than replaced, so the popup keeps reading the same
            // ArrayList object.
            listRoomNumber.clear()
            dataRoomNumber?.let { listRoomNumber.addAll(it) }
            Log.e("TAG", "Room Number Size: " + listRoomNumber.size)
            idRoom = "" + listRoomNumber[0].roomId
            idNumber = "" + listRoomNumber[0].id
            hotelId = "" + listRoomNumber[0].hotelId
            apiKeyHotel = "" + listRoomNumber[0].apiKey
            hotelName = "" + listRoomNumber[0].hotelName
            accessTokenHotel = "" + listRoomNumber[0].accessToken
            val sharedPref2 =
                context?.getSharedPreferences("detailHotelService", Context.MODE_PRIVATE)
            val editDetailService = sharedPref2?.edit()
            editDetailService?.putString("hotelId", hotelId)
            editDetailService?.putString("apiKeyHotel", apiKeyHotel)
            editDetailService?.putString("hotelName", hotelName)
            editDetailService?.putString("accessToken", accessTokenHotel)
            editDetailService?.commit()
            Log.e("TAG", "onGetRoomNumber - HOTEL NAME : " + hotelName)
            Log.e("TAG", "HOTEL ID : " + hotelId)
            Log.e("TAG", "onGetRoomNumber - " + listRoomNumber[0].roomId)
        }
        // Runs whether or not the list was empty.
        getConditionMenu()
    }

    /**
     * Lists each room's number as a menu item whose id and order are its index. With three rooms
     * the ids are 0, 1 and 2, and picking id 1 reads listRoomNumber[1]. An empty list gives a menu
     * with no items.
     */
    fun showPopupRoomNumber(v: View) {
        val menu = PopupMenu(requireContext(), v)
        var index = 0
        for (items in listRoomNumber) {
            menu.menu.add(0, index, index, items.roomNumber)
            index++
        }

        menu.setOnMenuItemClickListener { item: MenuItem ->
            Log.e("TAG", "DATA ID AXX " + item.itemId)
            // The request count is fetched for the picked number before the label changes. The
            // number is passed directly, so that order is harmless. The string template sends a
            // null roomNumber as the text "null".
            getMyRequestTotal(item.itemId, "${listRoomNumber[item.itemId].roomNumber}")
            // From here the label shows the picked room, which lifts the "-" checks unless that
            // room number is itself "-".
            txtRoomNumber.text = "" + listRoomNumber[item.itemId].roomNumber
            Log.e("TAG", "DATA idRoom : " + listRoomNumber[item.itemId].roomId)
            Log.e("TAG", "DATA idNumber : " + listRoomNumber[item.itemId].id)
            idRoom = "" + listRoomNumber[item.itemId].roomId
            idNumber = "" + listRoomNumber[item.itemId].id
            hotelId = "" + listRoomNumber[item.itemId].hotelId
            apiKeyHotel = "" + listRoomNumber[item.itemId].apiKey
            hotelName = "" + listRoomNumber[item.itemId].hotelName
            accessTokenHotel = "" + listRoomNumber[item.itemId].accessToken
            val sharedPref2 =
                context?.getSharedPreferences("detailHotelService", Context.MODE_PRIVATE)
            val editDetailService = sharedPref2?.edit()
            editDetailService?.putString("hotelId", hotelId)
            editDetailService?.putString("apiKeyHotel", apiKeyHotel)
            editDetailService?.putString("hotelName", hotelName)
            editDetailService?.putString("accessToken", accessTokenHotel)
            editDetailService?.commit()
            Log.e("TAG", "showPopupRoomNumber - HOTEL NAME : " + listRoomNumber[item.itemId].hotelName)
            Log.e("TAG", "HOTEL ID : " + hotelId)
            Log.e("TAG", "showPopupRoomNumber - " + listRoomNumber[item.itemId].roomId)
            // Called after the fields change, so the tile colors and the call-us request use the
            // picked room's hotel.
            getConditionMenu()
            // Returning false reports the click as not consumed by this listener.
            false
        }
        menu.show()

    }

    /**
     * Builds a fresh session from "userLogin" and hands it, with the room number and index, to
     * getMyRequest. Only the session and room number go into the body.
     */
    fun getMyRequestTotal(index: Int, roomNumber: String){
        val sharedPref = requireContext().getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val restore_token = sharedPref.getString("accessToken", " ")
        val restore_userId = sharedPref.getString("userId", " ")
        val timeNow: String = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(Instant.now())
        val sessionResponse = SessionResponse()
        sessionResponse.userId = restore_userId
        sessionResponse.timestamp = timeNow
        val requestRoom = RoomRequest()
        requestRoom.session = sessionResponse
        getMyRequest(requestRoom, "$restore_token", roomNumber, index)
    }

    /**
     * The body is the session plus {"payload":{"roomNumber":id}}, where id carries the room number
     * text from the popup. It is sent on the IO dispatcher with the given token.
     */
    fun getMyRequest(room: RoomRequest, accessToken: String, id: String, index: Int){
        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)
        val payload = JSONObject()
        payload.put("roomNumber", id)

        val jsnobject = JSONObject()
        jsnobject.put("session", session)
        jsnobject.put("payload", payload)

        val jsonString = jsnobject.toString()
        val requestBody = jsonString.toRequestBody("application/json".toMediaTypeOrNull())

        var response: Response<*>? = null
        GlobalScope.launch(Dispatchers.IO) {
            getMyRequestRequest(this@ServiceTripsFragment, response, accessToken, requestBody)
        }
    }

    /**
     * Shows a warning dialog with the given message and one OK button, which closes it through the
     * shared DialogErrorOnClickListener. Needs an attached fragment for requireContext.
     */
    fun dialogError(msg: String){
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK", DialogErrorOnClickListener)
        builder.setMessage(msg)
        builder.show()
    }

    /**
     * Warns instead of opening the restaurant screen while the label is "-".
     */
    fun goRestaurant(){
        if(txtRoomNumber.text.equals("-")){
            dialogError("Please choose your room number first")
        }
        else{
            activity?.let {
                it.startActivity(Intent(it, RestaurantActivity::class.java))

            }

        }
    }

    /**
     * Uses the same label check as goRestaurant before opening the Wi-Fi screen.
     */
    fun goWifi(){
        if(txtRoomNumber.text.equals("-")){
            dialogError("Please choose your room number first")
        }
        else {
            activity?.let {
                it.startActivity(Intent(it, WifiActivity::class.java))

            }
        }
    }

    /**
     * Opens the call-us screen with no room check. The call tile dials directly and does not go
     * through here.
     */
    fun goCall(){
        activity?.let {
            it.startActivity(Intent(it, CallUsActivity::class.java))

        }
    }

    /**
     * With a room chosen, copies the current hotel fields into "hotelDescChat", so that file holds
     * the hotel of the room picked here when the bedding screen starts.
     */
    fun goBedding(){
        if(txtRoomNumber.text.equals("-")){
            dialogError("Please choose your room number first")
        }
        else {
            val sharedPref =
                context?.getSharedPreferences("hotelDescChat", Context.MODE_PRIVATE)
            val edit = sharedPref?.edit()
            Log.e("TAG", "goTowel - HotelName : " + hotelName)
            edit?.putString("hotelId", hotelId)
            edit?.putString("apiKeyHotel", apiKeyHotel)
            edit?.putString("hotelName", hotelName)
            edit?.putString("accessToken", accessTokenHotel)
            edit?.commit()
            activity?.let {
                it.startActivity(Intent(it, BeddingActivity::class.java))

            }
        }
    }

    /**
     * Stores the label in "goMyRequest" under "roomNumber", then opens the my-request screen.
     * There is no room check, so "-" can be stored.
     */
    fun goToMyRequest(){
        val sharedPref =
            context?.getSharedPreferences("goMyRequest", Context.MODE_PRIVATE)
        val edit = sharedPref?.edit()
        edit?.putString("roomNumber", txtRoomNumber.text.toString())
        edit?.commit()
        activity?.let {
            it.startActivity(Intent(it, MyRequestActivity::class.java))

        }

    }

    /**
     * Same as goBedding, opening the bath screen.
     */
    fun goBath(){
        if(txtRoomNumber.text.equals("-")){
            dialogError("Please choose your room number first")
        }
        else {
            val sharedPref =
                context?.getSharedPreferences("hotelDescChat", Context.MODE_PRIVATE)
            val edit = sharedPref?.edit()
            Log.e("TAG", "goTowel - HotelName : " + hotelName)
            edit?.putString("hotelId", hotelId)
            edit?.putString("apiKeyHotel", apiKeyHotel)
            edit?.putString("hotelName", hotelName)
            edit?.putString("accessToken", accessTokenHotel)
            edit?.commit()
            activity?.let {
                it.startActivity(Intent(it, BathActivity::class.java))
            }

        }
    }

    /**
     * Same as goBedding, opening the towel screen.
     */
    fun goTowel(){
        if(txtRoomNumber.text.equals("-")){
            dialogError("Please choose your room number first")
        }
        else {
            val sharedPref =
                context?.getSharedPreferences("hotelDescChat", Context.MODE_PRIVATE)
            val edit = sharedPref?.edit()
            Log.e("TAG", "goTowel - HotelName : " + hotelName)
            edit?.putString("hotelId", hotelId)
            edit?.putString("apiKeyHotel", apiKeyHotel)
            edit?.putString("hotelName", hotelName)
            edit?.putString("accessToken", accessTokenHotel)
            edit?.commit()
            activity?.let {
                it.startActivity(Intent(it, TowelActivity::class.java))
            }

        }
    }

    /**
     * Same as goBedding, opening the housekeeping screen.
     */
    fun goHouseKeeping(){
        if(txtRoomNumber.text.equals("-")){
            dialogError("Please choose your room number first")
        }
        else {
            val sharedPref =
                context?.getSharedPreferences("hotelDescChat", Context.MODE_PRIVATE)
            val edit = sharedPref?.edit()
            Log.e("TAG", "goTowel - HotelName : " + hotelName)
            edit?.putString("hotelId", hotelId)
            edit?.putString("apiKeyHotel", apiKeyHotel)
            edit?.putString("hotelName", hotelName)
            edit?.putString("accessToken", accessTokenHotel)
            edit?.commit()
            activity?.let {
                it.startActivity(Intent(it, HouseKeepingActivity::class.java))
            }

        }
    }

    /**
     * One stateless listener object shared by every dialog from dialogError. It only dismisses the
     * dialog it is given.
     */
    private object DialogErrorOnClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }
}

/*
 * Shows the rooms free at one hotel for a chosen date range, guest count and room count, and
 * passes a tapped room or package on to the detail screen. On start it reads the login preferences
 * and fetches the hotel list on a background coroutine. It takes the first hotel, then lets
 * reloadRoomAvailable swap in any hotel, dates and guest count stored in the room preferences
 * before asking the presenter for rooms. Pickers and popups change a field and search again. The
 * presenter answers through the View callbacks, and the room preferences carry the selection to
 * the next screen.
 */
package com.garlevio.mrahotel.ui.book.room

import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aminography.primecalendar.civil.CivilCalendar
import com.aminography.primedatepicker.picker.PrimeDatePicker
import com.aminography.primedatepicker.picker.callback.RangeDaysPickCallback
import com.garlevio.mrahotel.BaseActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.model.PayloadResponse
import com.garlevio.mrahotel.model.SessionResponse
import com.garlevio.mrahotel.model.room.ListHotelResponse
import com.garlevio.mrahotel.model.room.RoomAvailableResponse
import com.garlevio.mrahotel.model.room.RoomRequest
import com.garlevio.mrahotel.ui.book.room.detail.RoomDetailActivity
import com.garlevio.mrahotel.ui.book.themeFactory
import com.google.android.material.snackbar.Snackbar

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_room.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.Response

/**
 * Acts as the View of RoomContract. It owns the widgets and the selection state, and hands every
 * room search to the presenter attached in onCreate.
 */
class RoomActivity : BaseActivity(), RoomContract.View {
    /**
     * Null once detachPresenter runs. Every call goes through ?., so a search started after that
     * is dropped instead of failing.
     */
    private var mPresenter: RoomContract.Presenter? = null
    /**
     * Dismissed by detachPresenter when it is set.
     */
    private var dialog: AlertDialog? = null
    private lateinit var txtHotelName: TextView

    /**
     * Callback shape for a tap on a child row inside a parent row. It passes both positions and
     * the parent row's data.
     */
    interface RvItemClickListener {
        fun onChildItemClick(
            parentPosition: Int,
            childPosition: Int,
            data: RoomAvailableResponse
        ) // Method signature for a callback
    }

    /**
     * Check-in and check-out as yyyy-MM-dd strings. The date buttons parse them, so they must be
     * set before either picker opens.
     */
    var sDate: String? = null
    var eDate: String? = null
    var accessToken: String? = null
    /**
     * Guest and room counts are kept as digit strings and turned into Int with toInt when a
     * request is built. The popups keep them between 1 and 5.
     */
    var guestSum: String? = "1"
    var totalRoom: String? = "1"
    var totalHotelRoom: Int? = 0
    var userID: String? = null
    /**
     * Used only by getListHotel; room searches go through the presenter.
     */
    val api = ApiFactory.apiService

    /**
     * Backing list handed to each new ListRoomAvailableAdapter. It is cleared and refilled rather
     * than replaced.
     */
    private var listRoomAvailable = ArrayList<RoomAvailableResponse>()
    private var dataRoomAvailable: List<RoomAvailableResponse>? = null

    // Variables for Hotel.
    private var dataListHotel: List<PayloadResponse>? = null
    /**
     * Hotels from the last list response, in server order. A hotel popup item id is an index into
     * this list.
     */
    private var listListHotel = ArrayList<PayloadResponse>()
    private lateinit var spinnerHotelName: Spinner
    /**
     * Names and ids fed to spinnerHotelName. A null name or id is skipped, so these lists line up
     * with listListHotel only when every entry has both.
     */
    var hotelName = ArrayList<String>()
    var hotelId = ArrayList<String>()
    /**
     * Key and id of the hotel whose rooms are searched. They start empty, are set from the first
     * listed hotel, and are then replaced from the room preferences or the hotel popup.
     */
    var apiKeyHotel: String? = ""
    var idHotel: String? = ""

    private lateinit var iconDropDown: ImageView

    private lateinit var progressDialog : ProgressDialog
    private lateinit var progressDialogCalendar : ProgressDialog

    private lateinit var llHotelList : LinearLayout
    private lateinit var llNoData : LinearLayout


    /**
     * The presenter is attached before init, since init starts the hotel request whose reply ends
     * in a presenter call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the activity has no action bar.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_room)

        attachPresenter(RoomPresenter(this))
        init()
    }

    /**
     * Wires every widget, reads the login data and starts the hotel list request. Nothing here
     * waits for that request; the date, guest and room handlers use the fields as they stand when
     * tapped.
     */
    private fun init() {
        progressDialog = ProgressDialog(this)
        progressDialogCalendar = ProgressDialog(this)

        val txtGuestHint = findViewById<View>(R.id.txtGuestHint) as TextView
        val txtRoomHint = findViewById<View>(R.id.txtRoomHint) as TextView
        val txtStartDate = findViewById<View>(R.id.txtStartDate) as TextView
        val txtEndDate = findViewById<View>(R.id.txtEndDate) as TextView
        val txtName = findViewById<View>(R.id.txtName) as TextView
        val btnBack = findViewById<View>(R.id.btnBack) as ImageView
        val btnStartDate = findViewById<View>(R.id.rlBtnStartDate) as LinearLayout
        val btnEndDate = findViewById<View>(R.id.rlEndDate) as LinearLayout
        val btnGuest = findViewById<View>(R.id.rlButtonGuest) as LinearLayout
        val btnRoom = findViewById<View>(R.id.rlButtonRoom) as LinearLayout
        llNoData = findViewById<View>(R.id.llNoData) as LinearLayout
        llHotelList = findViewById<View>(R.id.llHotelList) as LinearLayout
        txtHotelName = findViewById<View>(R.id.txtHotelName) as TextView
        spinnerHotelName = findViewById<View>(R.id.spinnerHotelName) as Spinner
        iconDropDown = findViewById<View>(R.id.iconDropDown) as ImageView

        val rvRoomAvailable = findViewById<RecyclerView>(R.id.rvRoomAvailable)
        rvRoomAvailable.setHasFixedSize(true)
        rvRoomAvailable.layoutManager = LinearLayoutManager(this)


        btnBack.setOnClickListener {
            onBackPressed()
        }

        llHotelList.setOnClickListener{
            showPopupHotelList(it)
        }


        // accessToken and userID fall back to a blank and a dash when nothing is stored, and the
        // hotel request is still sent with that dash.
        val sharedPreferencesUserLogin: SharedPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        accessToken = sharedPreferencesUserLogin.getString("accessToken", " ")
        userID = sharedPreferencesUserLogin.getString("userId", "-")
        // The hotel list request carries the user id, so it is sent once that is read.
        getListHotel()
        // The dates Reserve stored, so that the date buttons open before the hotel list is back.
        sDate = getSharedPreferences("room", Context.MODE_PRIVATE).getString("startDate", null)
        eDate = getSharedPreferences("room", Context.MODE_PRIVATE).getString("endDate", null)
        // The blank default means no stored session, and the user is then shown as Guest.
        val expired = sharedPreferencesUserLogin.getString("expired", " ")
        val sharedPreferencesMyProfile: SharedPreferences = getSharedPreferences("myProfile", Context.MODE_PRIVATE)
        val name = sharedPreferencesUserLogin.getString("name", " ")
        if(expired != " ") {
            // Parsing uses the device time zone. A stored value in another pattern throws
            // ParseException here.
            val parseExpired = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expired.toString())
            val expiredMilis = parseExpired.time
            val currentDateMilis = System.currentTimeMillis()
            // Only a session whose expiry is still ahead shows the stored profile name.
            if(currentDateMilis < expiredMilis) {
                txtName.text = sharedPreferencesMyProfile.getString("name", "")
            } else {
                txtName.text = "Guest"
            }
        } else {
            txtName.text = "Guest"
        }
        // Plays the shake animation on the status dot once per creation.
        val animation = AnimationUtils.loadAnimation(this, R.anim.shake_animation)
        val statusUser = findViewById<View>(R.id.circle_status_user) as ImageView
        statusUser.startAnimation(animation)

        // Both date buttons open the same range picker and handle a pick the same way. The two
        // listeners differ only in the view they are set on.
        btnStartDate.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Runs once a range is picked. It stores the range in two formats, updates the
                // labels and searches again.
                val callback = RangeDaysPickCallback { startDay, endDay ->

                    val startDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                    val endDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                    // Both days are asserted non-null with !!.
                    startDate.timeInMillis = startDay!!.timeInMillis
                    endDate.timeInMillis = endDay!!.timeInMillis

                    // d MMM yyyy is the text shown on the buttons; yyyy-MM-dd is what the request
                    // and the picker setup parse back.
                    val outputFormat = SimpleDateFormat("d MMM yyyy")
                    val outputText1 = outputFormat.format(startDate.time)
                    val outputText2 = outputFormat.format(endDate.time)

                    val sourceFormat = SimpleDateFormat("yyyy-MM-dd")
                    val outputTextStart = sourceFormat.format(startDate.time)
                    val outPutTextEnd = sourceFormat.format(endDate.time)


                    sDate = outputTextStart
                    eDate = outPutTextEnd

                    // All four values go to the room preferences with commit, so they are on disk
                    // before loadRoom runs and before reloadRoomAvailable reads them later.
                    val sharedPreferencesRoom: SharedPreferences = getSharedPreferences("room", Context.MODE_PRIVATE)
                    val editor = sharedPreferencesRoom.edit()
                    editor.putString("startDate", outputTextStart)
                    editor.putString("startDateFormat", outputText1)
                    editor.putString("endDate", outPutTextEnd)
                    editor.putString("endDateFormat", outputText2)
                    editor.commit()

                    txtStartDate.text = outputText1
                    txtEndDate.text = outputText2

                    shimmerFrameLayout.startShimmerAnimation()
                    shimmerFrameLayout.visibility = View.VISIBLE
                    // guestSum and totalRoom must hold digits here, since toInt throws otherwise.
                    loadRoom(outputTextStart, outPutTextEnd, guestSum.toString().toInt(), totalRoom!!.toInt())

                }

                // today is both the month the picker opens on and the earliest day it lets the
                // user choose.
                val today = CivilCalendar()
                val start = CivilCalendar()
                val end = CivilCalendar()

            // sDate and eDate must already hold yyyy-MM-dd strings here; onCreate reads them from
            // preferences, and reloadRoomAvailable reads them again after the hotel list arrives.
            val startDateDate = LocalDate.parse(sDate, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
            val endDateDate = LocalDate.parse(eDate, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                // The month is passed one lower than LocalDate's 1-based value: a stored month of
                // 3 reaches set as 2.
                start.set(startDateDate.year, startDateDate.monthValue - 1, startDateDate.dayOfMonth)
                end.set(endDateDate.year, endDateDate.monthValue - 1, endDateDate.dayOfMonth)

                // The picker opens with the stored range already marked, and days before today are
                // blocked.
                val picker = PrimeDatePicker.dialogWith(today)
                    .pickRangeDays(callback)
                    .initiallyPickedRangeDays(start, end)
                    .minPossibleDate(today)
                    .applyTheme(themeFactory)
                    .build()

                // Both buttons show the picker under the same fragment tag.
                picker.show(supportFragmentManager, "rlEndDate")
            }
        })

        btnEndDate.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                val callback = RangeDaysPickCallback { startDay, endDay ->

                    val startDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                    val endDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                    startDate.timeInMillis = startDay!!.timeInMillis
                    endDate.timeInMillis = endDay!!.timeInMillis

                    val outputFormat = SimpleDateFormat("d MMM yyyy")
                    val outputText1 = outputFormat.format(startDate.time)
                    val outputText2 = outputFormat.format(endDate.time)

                    val sourceFormat = SimpleDateFormat("yyyy-MM-dd")
                    val outputTextStart = sourceFormat.format(startDate.time)
                    val outPutTextEnd = sourceFormat.format(endDate.time)


                    sDate = outputTextStart
                    eDate = outPutTextEnd

                    val sharedPreferencesRoom: SharedPreferences = getSharedPreferences("room", Context.MODE_PRIVATE)
                    val editor = sharedPreferencesRoom.edit()
                    editor.putString("startDate", outputTextStart)
                    editor.putString("startDateFormat", outputText1)
                    editor.putString("endDate", outPutTextEnd)
                    editor.putString("endDateFormat", outputText2)
                    editor.commit()

                    txtStartDate.text = outputText1
                    txtEndDate.text = outputText2

                    shimmerFrameLayout.startShimmerAnimation()
                    shimmerFrameLayout.visibility = View.VISIBLE
                    loadRoom(outputTextStart, outPutTextEnd, guestSum.toString().toInt(), totalRoom!!.toInt())

                }

                val today = CivilCalendar()
                val start = CivilCalendar()
                val end = CivilCalendar()

            val startDateDate = LocalDate.parse(sDate, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
            val endDateDate = LocalDate.parse(eDate, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                start.set(startDateDate.year, startDateDate.monthValue - 1, startDateDate.dayOfMonth)
                end.set(endDateDate.year, endDateDate.monthValue - 1, endDateDate.dayOfMonth)

                val picker = PrimeDatePicker.dialogWith(today)
                    .pickRangeDays(callback)
                    .initiallyPickedRangeDays(start, end)
                    .minPossibleDate(today)
                    .applyTheme(themeFactory)
                    .build()

                picker.show(supportFragmentManager, "rlEndDate")
            }
        })

        btnRoom.setOnClickListener {
            showPopupRoomNumber(it)
        }

        btnGuest.setOnClickListener {
            showPopupGuest(it)
        }
    }

    /**
     * Rebuilds the search from the room preferences rather than the fields, so it picks up the
     * dates and guest count stored by loadRoom, goToDetailRoom or another screen. It then asks the
     * presenter for rooms with the current hotel's key. It is called after the hotel list arrives
     * and after a hotel is picked from the popup.
     */
    fun reloadRoomAvailable() {
        // The session timestamp is the current UTC time as yyyy-MM-dd HH:mm:ss.
        val current = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(Instant.now())
        val session = SessionResponse()
        session.userId = userID
        session.timestamp = current

        val sharedPreferencesSDate: SharedPreferences = getSharedPreferences("room", Context.MODE_PRIVATE)
        // Missing keys yield a single blank, not null.
        sDate = sharedPreferencesSDate.getString("startDate", " ")
        eDate = sharedPreferencesSDate.getString("endDate", " ")
        val startDateFormat = sharedPreferencesSDate.getString("startDateFormat", " ")
        val endDateFormat = sharedPreferencesSDate.getString("endDateFormat", " ")
        // guestSum must parse as an Int below. loadRoom and goToDetailRoom are what store it here.
        guestSum = sharedPreferencesSDate.getString("guest", " ")
        // A hotel stored blank or not at all (Reserve tapped before the Book tab had its list)
        // leaves the hotel this screen has.
        apiKeyHotel = sharedPreferencesSDate.getString("apiKey", "").takeUnless { it.isNullOrEmpty() } ?: apiKeyHotel
        idHotel = sharedPreferencesSDate.getString("hotelId", "").takeUnless { it.isNullOrEmpty() } ?: idHotel
        txtHotelName.text = sharedPreferencesSDate.getString("hotelName", "").takeUnless { it.isNullOrEmpty() } ?: txtHotelName.text


        val payload = PayloadResponse()
        payload.startDate = sDate
        payload.endDate = eDate
        payload.guest = guestSum.toString().toInt()
        // totalRoom is not read back from preferences. It keeps the count chosen on this screen, 1
        // by default.
        payload.totalRoom = totalRoom.toString().toInt()
        val room = RoomRequest()
        room.session = session
        room.payload = payload

        val txtStartDate = findViewById<View>(R.id.txtStartDate) as TextView
        txtStartDate.text = startDateFormat
        val txtEndDate = findViewById<View>(R.id.txtEndDate) as TextView
        txtEndDate.text = endDateFormat
        val txtGuest = findViewById<View>(R.id.txtGuest) as TextView
        txtGuest.text = "$guestSum GUEST"
        shimmerFrameLayout.startShimmerAnimation()
        shimmerFrameLayout.visibility = View.VISIBLE

        // loadingOn only hides the no-data view. The shimmer started above stands for loading
        // until the presenter calls loadingOff or returns data.
        loadingOn()

        mPresenter?.loadRoomAvailable(room, accessToken.toString(), apiKeyHotel.toString())
    }

    // API GET LIST HOTEL
    fun getListHotel() {
        // Builds a JSON body of a session (user id, UTC timestamp) and a payload with chat set to
        // the string false. It sends this on an IO coroutine and handles the reply on the main
        // thread.
        val current = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(Instant.now())
        val session = JSONObject()
        session.put("userId", userID)
        session.put("timestamp", current)
        val payload = JSONObject()
        payload.put("chat", "false")
        val mainObject = JSONObject()
        mainObject.put("session", session)
        mainObject.put("payload", payload)
        val data = mainObject.toString()
        val body = data.toRequestBody("application/json".toMediaTypeOrNull())
        GlobalScope.launch(Dispatchers.IO) {
            // It stays null when the call throws or times out; the status check then sees the text
            // null and nothing on screen changes.
            var response: Response<*>? = null
            withContext(Dispatchers.Main) {

            }

            withTimeoutOrNull(100000) {
                // Give up on the request after 100 seconds.
                try{
                    response = api.getListHotel(body)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch getListHotel: "+e.message)
                }
            }

            withContext(Dispatchers.Main) {
                val data = response?.body() as ListHotelResponse?
                val status = data?.status
                val statusCode = status?.statusCode.toString()
                Log.e("TAG", "Status Code : $statusCode")
                // Only status code 000 counts as success. The first hotel becomes the current one,
                // the list is shown, and reloadRoomAvailable then searches its rooms unless the
                // room preferences name another hotel.
                if (statusCode == "000") {
                    withContext(Dispatchers.Main) {
                        // With an empty payload getOrNull gives null, and toString turns that into
                        // the text null.
                        apiKeyHotel = data?.payload?.getOrNull(0)?.apiKey.toString()
                        idHotel = data?.payload?.getOrNull(0)?.hotelId.toString()

                        txtHotelName.text = data?.payload?.getOrNull(0)?.hotelName.toString()

                        data?.payload?.let { onGetDataListHotel(it) }

                        reloadRoomAvailable()
                    }
                } else {
                    withContext(Dispatchers.Main) {

                    }
                }
            }
        }
    }

    /**
     * Refills the hotel lists and the spinner from a list response. All three lists are cleared
     * first, so a second response replaces the first instead of appending to it.
     */
    fun onGetDataListHotel(data: List<PayloadResponse>) {
        hotelName.clear()
        hotelId.clear()
        listListHotel.clear()

        // With no hotels, the no-data view and a single placeholder spinner entry are shown.
        // listListHotel stays empty, so the hotel popup gets no items.
        if(data.isEmpty()) {
            llNoData.visibility = View.VISIBLE
            hotelName.add("No hotel available")

            val spinAdapter = ArrayAdapter(
                this, android.R.layout.simple_list_item_1, hotelName)
            spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

            spinnerHotelName.adapter = spinAdapter
        } else {
            Log.e("TAG", "DATA MY REQUEST : " + data.size)
            // With one hotel there is nothing to switch to, so the drop-down icon is hidden.
            // Nothing in this class shows it again.
            if(data.size <= 1) {
                iconDropDown.visibility = View.GONE
            }
            dataListHotel = data
            listListHotel.clear()
            // listListHotel holds the same objects as the response, in the same order.
            dataListHotel?.let { listListHotel.addAll(it) }

            for(i in listListHotel.indices) {
                listListHotel[i].hotelName?.let { hotelName.add(it) }
                listListHotel[i].hotelId?.let { hotelId.add(it) }
            }

            val spinAdapter = ArrayAdapter(
                this, android.R.layout.simple_list_item_1, hotelName)
            spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

            spinnerHotelName.adapter = spinAdapter
        }
    }

    /**
     * Offers 1 to 5 guests; each item id is the count minus one. Tapping 3 GUEST (id 2) sets
     * guestSum to 3 and searches again with the current dates and room count.
     */
    fun showPopupGuest(v: View) {
        val popup = PopupMenu(this, v)
        var itemId = 0
        for (i in 0..4) {
            popup.menu.add(Menu.NONE, itemId, itemId, "${i + 1} GUEST")
            itemId++
        }
        popup.setOnMenuItemClickListener { item ->
            val txtGuest = findViewById<View>(R.id.txtGuest) as TextView
            txtGuest.text = "${item.itemId + 1} GUEST"
            guestSum = "${item.itemId + 1}"
            shimmerFrameLayout.startShimmerAnimation()
            shimmerFrameLayout.visibility = View.VISIBLE
            // These locals shadow the fields. A null date becomes the text null.
            val sDate = sDate.toString()
            val eDate = eDate.toString()
            val guest = item.itemId + 1
            val totalRoom = totalRoom!!

            loadRoom(sDate, eDate, guest, totalRoom.toInt())

            false
        }
        popup.show()
    }

    // OnClick list hotel
    fun showPopupHotelList(v: View) {
        // Lists every loaded hotel, with the item id equal to its index in listListHotel. When the
        // list is empty, itemCount is -1 and no items are added.
        val popup = PopupMenu(this, v)
        val itemCount = listListHotel.size - 1
        var itemId = 0
        if(itemCount >= 0) {
            for (i in 0..itemCount) {
                popup.menu.add(Menu.NONE, itemId, itemId, "" + listListHotel[i].hotelName)
                itemId++
            }
        }
        popup.setOnMenuItemClickListener { item ->

            val sharedPreferencesHotel: SharedPreferences = getSharedPreferences("room", Context.MODE_PRIVATE)
            val editor = sharedPreferencesHotel.edit()
            editor.putString("apiKey", listListHotel[item.itemId].apiKey)
            editor.putString("hotelName", listListHotel[item.itemId].hotelName)
            editor.putString("hotelId", listListHotel[item.itemId].hotelId)
            editor.commit()

            txtHotelName.text = "" + listListHotel[item.itemId].hotelName
            apiKeyHotel = "" + listListHotel[item.itemId].apiKey
            idHotel = "" + listListHotel[item.itemId].hotelId

            reloadRoomAvailable()

            false
        }
        popup.show()
    }

    /**
     * Offers 1 to 5 rooms and sets the guest count to the same number. Choosing 4 ROOM (id 3)
     * makes totalRoom and guestSum both 4, updates both labels and searches again.
     */
    fun showPopupRoomNumber(v: View) {
        val popup = PopupMenu(this, v)
        var itemId = 0
        for (i in 0..4) {
            popup.menu.add(Menu.NONE, itemId, itemId, "${i + 1} ROOM")
            itemId++
        }
        popup.setOnMenuItemClickListener { item ->
            val txtRoom = findViewById<View>(R.id.txtRoom) as TextView
            txtRoom.text = "${item.itemId + 1} ROOM"
            totalRoom = "${item.itemId + 1}"

            val txtGuest = findViewById<View>(R.id.txtGuest) as TextView
            txtGuest.text = "${item.itemId + 1} GUEST"
            guestSum = "${item.itemId + 1}"


            shimmerFrameLayout.startShimmerAnimation()
            shimmerFrameLayout.visibility = View.VISIBLE

            val sDate = sDate.toString()
            val eDate = eDate.toString()
            val guest = guestSum!!
            val totalRoom = item.itemId + 1

            loadRoom(sDate, eDate, guest.toInt(), totalRoom)

            false
        }
        popup.show()
    }

    /**
     * Searches with explicit values. It reads the token and user id fresh from the login
     * preferences, builds the request from the parameters, stores the range and guest count, and
     * passes the request with the current hotel key to the presenter.
     */
    fun loadRoom(startDate: String, endDate: String, guest: Int, room: Int) {
        // Hides the no-data view; callers have already started the shimmer.
        loadingOn()
        val sharedPreferencesUserLogin: SharedPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        // These locals shadow the fields of the same names set in init.
        val accessToken = sharedPreferencesUserLogin.getString("accessToken", " ")
        val userId = sharedPreferencesUserLogin.getString("userId", " ")
        val current = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(Instant.now())
        val session = SessionResponse()
        session.userId = userId
        session.timestamp = current


        val payload = PayloadResponse()
        payload.startDate = startDate
        payload.endDate = endDate
        payload.guest = guest
        payload.totalRoom = room
        val roomRequest = RoomRequest()
        roomRequest.session = session
        roomRequest.payload = payload

        val sharedPreferencesRoom: SharedPreferences = getSharedPreferences("room", Context.MODE_PRIVATE)
        val editor = sharedPreferencesRoom.edit()
        // Writes the fields, not the parameters. Every caller has already set the fields to the
        // same dates. The guest count is kept so that reloadRoomAvailable (a hotel chosen) reads
        // it back.
        editor.putString("startDate", sDate)
        editor.putString("endDate", eDate)
        editor.putString("guest", guest.toString())
        editor.commit()

        // apiKeyHotel is read at call time, so a search started before the hotel list arrives uses
        // the empty initial key.
        mPresenter?.loadRoomAvailable(roomRequest, accessToken.toString(), apiKeyHotel.toString())


    }


    /**
     * Shows msg in a Warning dialog with one OK button that only dismisses it.
     */
    override fun dialogError(msg: String) {
        val builder = AlertDialog.Builder(this@RoomActivity)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") {
                dialog, which -> dialog.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }

    /**
     * Empties the room list behind a fresh adapter and shows the no-data view. Unlike the empty
     * branch of onGetDataRoomAvailable, it does not stop the shimmer animation.
     */
    override fun setEmptyDataRoomAvailable() {
        listRoomAvailable.clear()
        val roomAvailableAdapter = ListRoomAvailableAdapter(listRoomAvailable)
        findViewById<RecyclerView>(R.id.rvRoomAvailable).adapter = roomAvailableAdapter
        findViewById<RecyclerView>(R.id.rvRoomAvailable).visibility = View.GONE
        shimmerFrameLayout.visibility = View.VISIBLE
        llNoData.visibility = View.VISIBLE
    }

    /**
     * Presenter callback with a search result. An empty list hides the rows and shows no-data.
     * Otherwise the rows are copied into listRoomAvailable, a new adapter with two tap handlers is
     * installed, and the shimmer gives way to the list.
     */
    override fun onGetDataRoomAvailable(data: List<RoomAvailableResponse>) {
        Log.e("TAG", "onGetDataRoomAvailable 1")
        if (data.isEmpty()) {

            findViewById<RecyclerView>(R.id.rvRoomAvailable).visibility = View.GONE
            shimmerFrameLayout.stopShimmerAnimation()
            // The shimmer stays visible but still, behind the no-data view.
            shimmerFrameLayout.visibility = View.VISIBLE
            llNoData.visibility = View.VISIBLE
        } else {
            Log.e("TAG", "onGetDataRoomAvailable 2")
            dataRoomAvailable = data
            llNoData.visibility = View.GONE

            listRoomAvailable.clear()
            dataRoomAvailable?.let { listRoomAvailable.addAll(it) }


            val roomAvailableAdapter = ListRoomAvailableAdapter(listRoomAvailable)
            findViewById<RecyclerView>(R.id.rvRoomAvailable).adapter = roomAvailableAdapter
            // A tap on a room row itself stores the room for the detail screen and then opens it.
            roomAvailableAdapter.setOnItemClickCallback(object : ListRoomAvailableAdapter.OnItemClickCallback {
                override fun onItemClicked(data: RoomAvailableResponse?) {
                    if (data != null) {
                        val sharedPreferencesStockRoom: SharedPreferences = applicationContext.getSharedPreferences("room", Context.MODE_PRIVATE)
                        val editor = sharedPreferencesStockRoom.edit()
                        // The hotel key here is stored under apikey, an entry separate from the
                        // apiKey that reloadRoomAvailable reads.
                        editor.putString("roomId", data.roomId.toString())
                        editor.putString("hotelId", idHotel)
                        editor.putString("apikey", apiKeyHotel)
                        editor.putString("stock", data.stock.toString())
                        editor.putString("discCodeAwal", data.discCode.toString())
                        editor.putString("discType", data.type.toString())
                        // No package chosen: "0", as for a room without one, not the id of an earlier tap.
                        editor.putString("paketId", "0")
                        // commit writes synchronously, so the values are stored before
                        // goToDetailRoom starts the next screen.
                        editor.commit()

                        Log.e("TAG", "DATA HOTEL ID onGetDataRoomAvailable : $idHotel")

                        goToDetailRoom(data)
                    }
                }
            })

            // A tap on a package inside a room row stores the same entries as a room tap, but
            // paketId is the tapped package's id.
            roomAvailableAdapter.setRvItemClickListener(object : ListRoomAvailableAdapter.OnRvItemClickListener {
                override fun onRvItemClickListener(
                    parentPosition: Int,
                    childPosition: Int,
                    data: RoomAvailableResponse?
                ) {
                    Log.e("TAG", "PARENT POSITION : $parentPosition")
                    Log.e("TAG", "CHILD POSITION : $childPosition")
                    Log.e("TAG", "DATA : ${data?.paket?.get(childPosition)?.category}")
                    if (data != null) {
                        // childPosition indexes the room's paket list. With no list the id falls
                        // back to 0, as for a plain room tap.
                        val paketId = data.paket?.get(childPosition)?.let { it.paketId.toString() } ?: "0"
                        // Save the selected room and package for the detail screen.
                        val sharedPreferencesStock: SharedPreferences = applicationContext.getSharedPreferences("room", Context.MODE_PRIVATE)
                        val editor = sharedPreferencesStock.edit()
                        editor.putString("roomId", data.roomId.toString())
                        editor.putString("hotelId", idHotel)
                        editor.putString("apikey", apiKeyHotel)
                        editor.putString("stock", data.stock.toString())
                        editor.putString("discCodeAwal", data.discCode.toString())
                        editor.putString("discType", data.type.toString())
                        editor.putString("paketId", paketId)
                        // apply saves in the background, but the in-memory preferences already
                        // hold the values when the next screen reads them.
                        editor.apply()
                        goToDetailRoom(data)
                    }
                }
            })

            shimmerFrameLayout.stopShimmerAnimation()
            shimmerFrameLayout.visibility = View.GONE
            findViewById<RecyclerView>(R.id.rvRoomAvailable).visibility = View.VISIBLE
        }
    }

    /**
     * Only hides the no-data view; each caller starts the shimmer that marks loading.
     */
    fun loadingOn() {
        llNoData.visibility = View.GONE
    }

    /**
     * Presenter callback that ends a load. It stops and hides the shimmer and leaves the rows or
     * the no-data view as they are.
     */
    override fun loadingOff() {
        shimmerFrameLayout.stopShimmerAnimation()
        shimmerFrameLayout.visibility = View.GONE
    }

    /**
     * Adds the search context (dates, the room's discount code, guest and room counts) to the room
     * preferences. It wipes every saved voucher entry so none carries into this booking, then
     * opens RoomDetailActivity.
     */
    override fun goToDetailRoom(data: RoomAvailableResponse) {
        val sharedPreferencesRoom: SharedPreferences = getSharedPreferences("room", Context.MODE_PRIVATE)
        val editor = sharedPreferencesRoom.edit()
        editor.putString("startDate", sDate)
        editor.putString("endDate", eDate)
        editor.putString("discCode", data.discCode)
        editor.putString("guest", guestSum.toString())
        editor.putString("totalRoom", totalRoom.toString())
        editor.commit()

        // Clear sharedPreferences voucher data.
        val sharedPreferencesVoucher: SharedPreferences = getSharedPreferences("voucherDetail", Context.MODE_PRIVATE)
        val voucherEditor = sharedPreferencesVoucher.edit()
        voucherEditor.clear()
        voucherEditor.commit()

        val intent = Intent(this@RoomActivity, RoomDetailActivity::class.java)
        startActivity(intent)

    }

    override fun attachPresenter(presenter: RoomContract.Presenter) {
        this.mPresenter = presenter
    }

    /**
     * Dismisses the dialog if one is set, calls the presenter's onDestroy and drops it. After
     * that, every mPresenter?. call in this class does nothing.
     */
    override fun detachPresenter() {
        if (dialog != null)
            dialog!!.dismiss()
        if (mPresenter != null)
            mPresenter!!.onDestroy()
        this.mPresenter = null
    }

    /**
     * Shows msg briefly on swipeRefreshLogin. The TUTUP action has an empty handler, so tapping it
     * only closes the snackbar.
     */
    override fun onError(msg: String) {
        Snackbar.make(findViewById<RelativeLayout>(R.id.swipeRefreshLogin), msg, Snackbar.LENGTH_SHORT)
            .setAction("TUTUP") { }.show()
    }

    override fun showProgress() {

    }

    override fun hideProgress() {

    }
}

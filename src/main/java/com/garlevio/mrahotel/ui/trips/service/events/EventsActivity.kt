/*
 * Shows a hotel's events in up to three lists and lets the user re-sort the ongoing ones by name.
 * onCreate calls init, which binds views, reads hotel settings from the "detailHotelService"
 * preferences, prepares the three RecyclerViews and starts getListEvent. Its coroutine fetches on
 * the IO dispatcher, then on the main thread passes the ongoing and recent lists to the onGetData
 * methods, which fill backing lists, attach adapters and switch section visibility. showFilter
 * only sets the shared ascending flag, and filter applies it through listOngoingOthersAdapter.
 * Tapping an item in any list saves its id to the "eventOthers" preferences and then opens
 * DetailEventsActivity.
 */
package com.garlevio.mrahotel.ui.trips.service.events

import android.content.ContentValues.TAG
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.data.api.ApiService
import com.garlevio.mrahotel.model.service.OnGoingOthersResponse
import com.garlevio.mrahotel.model.service.OtherResponse
import com.garlevio.mrahotel.ui.adapter.ListOngoingOthersAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import retrofit2.Response

class EventsActivity : AppCompatActivity() {

/**
 * Service used by getListEvent for the single events request.
 */
internal val api: ApiService = ApiFactory.apiService
/**
 * Last non-empty ongoing list received; its items are copied into listEvents and
 * listEventsDataBackup.
 */
private var dataEvents: List<OnGoingOthersResponse>? = null
private var dataEventsRecently: List<OnGoingOthersResponse>? = null
    /**
     * Backing list for the ongoing adapter; cleared before each refill so a new response replaces
     * the old items.
     */
    private val listEvents = ArrayList<OnGoingOthersResponse>()
    /**
     * Receives a copy of each non-empty ongoing list but is never cleared here. It is the only
     * list filter sorts and hands to the adapter, so the sorted view shows this list's contents.
     */
    private val listEventsDataBackup = ArrayList<OnGoingOthersResponse>()
    /**
     * Shared by both recent sections; whichever of onGetDataRecently or onGetDataRecently2 runs
     * last decides its contents.
     */
    private val listEventsRecently = ArrayList<OnGoingOthersResponse>()
/**
 * Assigned in onGetDataOnGoing and in onGetDataRecently2. filter touches it only when
 * listEventsDataBackup is non-empty, which only onGetDataOnGoing makes true after it has already
 * assigned this adapter.
 */
private lateinit var listOngoingOthersAdapter: ListOngoingOthersAdapter

private lateinit var llOngoing :LinearLayout
    private lateinit var llRecently :LinearLayout
    private lateinit var llRecently2 :LinearLayout
internal lateinit var llNoData :LinearLayout
    private lateinit var rlRecently :RelativeLayout
private lateinit var btnFilter :ImageView
    /**
     * Starts true, so the first filter sheet highlights the A-Z option; changed only by the
     * sheet's options and read by filter.
     */
    var ascending = true
/**
 * hotelId and hotelName fall back to "-" when not stored; of the three settings, only apiKeyHotel
 * is used in the request.
 */
var hotelId :String? = ""
    var apiKeyHotel :String? = ""
var hotelName :String? = ""

override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The !! throws if the activity's theme provides no action bar.
    supportActionBar!!.hide()
    setContentView(R.layout.activity_events)

    init()

}

    /**
     * Views must be bound here before getListEvent runs, because its main-thread steps write to
     * llNoData, llOngoing and the recent sections.
     */
    fun init(){
        llOngoing = findViewById(R.id.llOngoing)
        llRecently = findViewById(R.id.llRecently)
        llNoData = findViewById(R.id.llNoData)
        rlRecently = findViewById(R.id.rlRecently)
        llRecently2 = findViewById(R.id.llRecently2)
        btnFilter = findViewById(R.id.btnFilter)

        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
           super.onBackPressed()
        }

        btnFilter.setOnClickListener {
            showFilter()
        }

        val prefDetailHotelService = getSharedPreferences("detailHotelService", Context.MODE_PRIVATE)
        hotelId = prefDetailHotelService.getString("hotelId","-")
        hotelName = prefDetailHotelService.getString("hotelName","-")
        // When nothing is stored, the request is still sent using the literal fallback string as
        // the key.
        apiKeyHotel = prefDetailHotelService.getString("apiKeyHotel","YOUR_HOTEL_API_KEY")

        findViewById<RecyclerView>(R.id.rvRecentlyEvent).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@EventsActivity)
        }

        findViewById<RecyclerView>(R.id.rvRecentlyEvent2).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@EventsActivity)
        }

        findViewById<RecyclerView>(R.id.rvOnGoingEvent).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@EventsActivity)
            // The request starts once this list's layout manager is set; adapters are attached
            // later, when the response arrives on the main thread.
            getListEvent()
        }
    }

    /**
     * The coroutine runs in GlobalScope, so it is not cancelled when the activity finishes, and
     * its main-thread steps may run after that.
     */
    fun getListEvent(){
        // Written on the IO dispatcher and read afterwards on the main thread; it stays null if
        // the call throws or times out.
        var listResponse: Response<OtherResponse>? = null

        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {

            }

            // 100000 ms is 100 seconds; on timeout the block returns null and listResponse keeps
            // its null value.
            withTimeoutOrNull(100000L) {
                try {

                    listResponse = api.loadListEvent(apiKeyHotel.toString())

                } catch (e: Exception) {
                    // Failures are only logged; the code then falls through to the status check
                    // below.
                    Log.d(TAG, "catch getListEvent: " + e.message)
                }
            }

            withContext(Dispatchers.Main) {
                val event = listResponse?.body()
                // Example: a null response gives a null statusCode, which toString turns into
                // "null". That is not "000", so the no-data view is shown.
                val responseStatusCode = event?.status?.statusCode.toString()

                Log.e("TAG", "Status Code : "+responseStatusCode)
                Log.e("TAG", "Size: "+event?.payload?.onGoing?.size)

                // Only the exact string "000" counts as success; any other code, or a missing
                // body, leads to the no-data view.
                if (responseStatusCode == "000") {
                    withContext(Dispatchers.Main) {
                        event?.payload?.onGoing?.let { onGetDataOnGoing(it) }

                        // With no ongoing events the recent ones go to the second list
                        when {
                            // This is true only when the list exists and is empty. A null onGoing
                            // compares as null == 0, which is false, so the recent items go to the
                            // first section. With an empty list, onGetDataOnGoing has already
                            // shown llNoData, and onGetDataRecently2 hides it again if there are
                            // recent items.
                            event?.payload?.onGoing?.size == 0 -> {
                                event?.payload?.recently?.let { onGetDataRecently2(it) }
                            }
                            else -> {
                                event?.payload?.recently?.let { onGetDataRecently(it) }
                            }
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        llNoData.visibility = View.VISIBLE
                    }
                }
            }
        }

    }

    /**
     * An empty list hides the ongoing section and shows the no-data view. Otherwise it refills
     * listEvents, appends to the backup list, builds a new adapter and wires up taps.
     */
    fun onGetDataOnGoing(data: List<OnGoingOthersResponse>) {
        if (data.isEmpty()) {
            llOngoing.visibility = View.GONE
            llNoData.visibility = View.VISIBLE
        } else {
            Log.e("TAG", "DATA MY REQUEST : " + data.size)
            dataEvents = data
            listEvents.clear()
            dataEvents?.let { listEvents.addAll(it) }
            dataEvents?.let { listEventsDataBackup.addAll(it) }
            // A new adapter is built on each call and wraps listEvents, not the backup list that
            // filter later passes to update.
            listOngoingOthersAdapter = ListOngoingOthersAdapter(listEvents)
            findViewById<RecyclerView>(R.id.rvOnGoingEvent).adapter = listOngoingOthersAdapter

            listOngoingOthersAdapter.setOnItemClickCallback(object : ListOngoingOthersAdapter.OnItemClickCallback {
                override fun onItemClicked(dataList: OnGoingOthersResponse?) {
                    dataList?.let {
                        val id = dataList.id

                        // commit writes synchronously, so the id is stored before
                        // DetailEventsActivity starts; a null id is stored as the string "null".
                        val idEvent = getSharedPreferences("eventOthers", Context.MODE_PRIVATE).edit()
                        idEvent.putString("id",id.toString())
                        idEvent.commit()
                        goToDetailEvent()
                    }
                }
            })

            llOngoing.visibility = View.VISIBLE
            llNoData.visibility = View.GONE
        }
    }

    /**
     * Builds a new sheet on every call, and its starting highlight matches the current ascending
     * value.
     */
    fun showFilter(){
        val bottomSheetDialog = BottomSheetDialog(this,R.style.BottomSheetDialogTheme)
        val bottomSheetView = LayoutInflater.from(applicationContext).inflate(
            R.layout.layout_bottom_show_filter_event,
            findViewById<LinearLayout>(R.id.bottomSheetShowFilterEvent)
        )
        val pref = getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        // The stored value is compared with the same fallback passed to getString. Only a
        // different stored value is used, as "#" plus the value. Color.parseColor throws
        // IllegalArgumentException if that string is not a valid color.
        val color = pref.getString("colorPrimary","FF40C4FF")
        Log.e("TAG","colorPrimary : " +color)

            // In both branches the chosen option ends with a fixed fill and white text, and the
            // other option gets a white background and black text.
            if (!ascending){
                bottomSheetView.findViewById<LinearLayout>(R.id.llAscending).setBackgroundColor(Color.WHITE)
                bottomSheetView.findViewById<TextView>(R.id.txtAZ).setTextColor(Color.BLACK)

                val drawable = GradientDrawable()
                drawable.setColor(Color.parseColor("#FFFFFFFF"))
                if (color != "FF40C4FF"){
                    drawable.setStroke(1, Color.parseColor("#"+color))
                }else{
                    drawable.setStroke(1, Color.parseColor("#FF000000"))
                }
                bottomSheetView.findViewById<LinearLayout>(R.id.llDescending).setBackground(drawable)
                bottomSheetView.findViewById<LinearLayout>(R.id.llDescending).setBackgroundColor(Color.parseColor("#FF039BE5"))
                bottomSheetView.findViewById<TextView>(R.id.txtZA).setTextColor(Color.WHITE)
            }else{
                bottomSheetView.findViewById<LinearLayout>(R.id.llDescending).setBackgroundColor(Color.WHITE)
                bottomSheetView.findViewById<TextView>(R.id.txtZA).setTextColor(Color.BLACK)
                val drawable = GradientDrawable()
                drawable.setColor(Color.parseColor("#FFFFFFFF"))
                if (color != "FF40C4FF"){
                    drawable.setStroke(1, Color.parseColor("#"+color))
                }else{
                    drawable.setStroke(1, Color.parseColor("#FF000000"))
                }
                bottomSheetView.findViewById<LinearLayout>(R.id.llAscending).setBackground(drawable)
                bottomSheetView.findViewById<LinearLayout>(R.id.llAscending).setBackgroundColor(Color.parseColor("#FF039BE5"))
                bottomSheetView.findViewById<TextView>(R.id.txtAZ).setTextColor(Color.WHITE)
            }

        // Each option sets its own order, so tapping the option that is already highlighted keeps
        // it. The new order only takes effect when Submit calls filter().
        bottomSheetView.findViewById<LinearLayout>(R.id.llAscending).setOnClickListener {
            ascending = true
            if (!ascending){

                bottomSheetView.findViewById<LinearLayout>(R.id.llAscending).setBackgroundColor(Color.WHITE)
                bottomSheetView.findViewById<TextView>(R.id.txtAZ).setTextColor(Color.BLACK)
                val drawable = GradientDrawable()
                drawable.setColor(Color.parseColor("#FFFFFFFF"))
                if (color != "FF40C4FF"){
                    drawable.setStroke(1, Color.parseColor("#"+color))
                }else{
                    drawable.setStroke(1, Color.parseColor("#FF000000"))
                }
                bottomSheetView.findViewById<LinearLayout>(R.id.llDescending).setBackground(drawable)
                bottomSheetView.findViewById<LinearLayout>(R.id.llDescending).setBackgroundColor(Color.parseColor("#FF039BE5"))
                bottomSheetView.findViewById<TextView>(R.id.txtZA).setTextColor(Color.WHITE)
            }else{

                bottomSheetView.findViewById<LinearLayout>(R.id.llDescending).setBackgroundColor(Color.WHITE)
                bottomSheetView.findViewById<TextView>(R.id.txtZA).setTextColor(Color.BLACK)
                val drawable = GradientDrawable()
                drawable.setColor(Color.parseColor("#FFFFFFFF"))
                if (color != "FF40C4FF"){
                    drawable.setStroke(1, Color.parseColor("#"+color))
                }else{
                    drawable.setStroke(1, Color.parseColor("#FF000000"))
                }
                bottomSheetView.findViewById<LinearLayout>(R.id.llAscending).setBackground(drawable)
                bottomSheetView.findViewById<LinearLayout>(R.id.llAscending).setBackgroundColor(Color.parseColor("#FF039BE5"))
                bottomSheetView.findViewById<TextView>(R.id.txtAZ).setTextColor(Color.WHITE)
            }
        }

        // Picking descending here only changes ascending and the highlight. Closing the sheet
        // without Submit still keeps the new value for the next filter call.
        bottomSheetView.findViewById<LinearLayout>(R.id.llDescending).setOnClickListener {
            ascending = false
            if (!ascending){

                bottomSheetView.findViewById<LinearLayout>(R.id.llAscending).setBackgroundColor(Color.WHITE)
                bottomSheetView.findViewById<TextView>(R.id.txtAZ).setTextColor(Color.BLACK)
                val drawable = GradientDrawable()
                drawable.setColor(Color.parseColor("#FFFFFFFF"))
                if (color != "FF40C4FF"){
                    drawable.setStroke(1, Color.parseColor("#"+color))
                }else{
                    drawable.setStroke(1, Color.parseColor("#FF000000"))
                }
                bottomSheetView.findViewById<LinearLayout>(R.id.llDescending).setBackground(drawable)
                bottomSheetView.findViewById<LinearLayout>(R.id.llDescending).setBackgroundColor(Color.parseColor("#FF039BE5"))
                bottomSheetView.findViewById<TextView>(R.id.txtZA).setTextColor(Color.WHITE)
            }else{

                bottomSheetView.findViewById<LinearLayout>(R.id.llDescending).setBackgroundColor(Color.WHITE)
                bottomSheetView.findViewById<TextView>(R.id.txtZA).setTextColor(Color.BLACK)
                val drawable = GradientDrawable()
                drawable.setColor(Color.parseColor("#FFFFFFFF"))
                if (color != "FF40C4FF"){
                    drawable.setStroke(1, Color.parseColor("#"+color))
                }else{
                    drawable.setStroke(1, Color.parseColor("#FF000000"))
                }
                bottomSheetView.findViewById<LinearLayout>(R.id.llAscending).setBackground(drawable)
                bottomSheetView.findViewById<LinearLayout>(R.id.llAscending).setBackgroundColor(Color.parseColor("#FF039BE5"))
                bottomSheetView.findViewById<TextView>(R.id.txtAZ).setTextColor(Color.WHITE)
            }
        }

        // Applies the order first, then closes the sheet.
        bottomSheetView.findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            filter()
            bottomSheetDialog.dismiss()
        }

        bottomSheetDialog.setContentView(bottomSheetView)
        bottomSheetDialog.show()
    }

    /**
     * Sorts listEventsDataBackup in place by namaEvent, shows it through the adapter and confirms
     * with a toast. With nothing loaded, only the "no data" toast appears and the adapter is not
     * touched.
     */
    fun filter(){
        if(listEventsDataBackup.isEmpty()){
            Toast.makeText(this,"There's no data events right now",Toast.LENGTH_SHORT).show()
        }else{
            if(ascending){
                if (listEventsDataBackup.size > 1){
                    // sortBy is stable. For names B, A, C, ascending gives A, B, C and descending
                    // gives C, B, A; equal names keep their current relative order.
                    listEventsDataBackup.sortBy{it.namaEvent}
                }
            }else{
                if (listEventsDataBackup.size > 1){
                    listEventsDataBackup.sortByDescending{it.namaEvent}
                }
            }
            // The adapter receives the backup list, so after filtering the shown order comes from
            // that list rather than listEvents.
            listOngoingOthersAdapter.update(listEventsDataBackup)
            Toast.makeText(this,"Filter is succesfull",Toast.LENGTH_SHORT).show()
        }


    }

    /**
     * Passes no extras; the chosen event's id travels only through the "eventOthers" preferences
     * written before this call.
     */
    fun goToDetailEvent(){
        val intent = Intent(this, DetailEventsActivity::class.java)
        startActivity(intent)
    }

    /**
     * An empty list hides both llRecently and rlRecently. The adapter is kept in a local value,
     * never in the field, so filter never reorders this section.
     */
    fun onGetDataRecently(data: List<OnGoingOthersResponse>) {
        if (data.isEmpty()) {
            llRecently.visibility = View.GONE
            rlRecently.visibility = View.GONE
        } else {
            Log.e("TAG", "DATA MY REQUEST : " + data.size)
            dataEventsRecently = data
            // The clear makes this call replace whatever onGetDataRecently2 last put into the
            // shared list.
            listEventsRecently.clear()
            dataEventsRecently?.let { listEventsRecently.addAll(it) }
            val adapter = ListOngoingOthersAdapter(listEventsRecently)
            findViewById<RecyclerView>(R.id.rvRecentlyEvent).adapter = adapter

            adapter.setOnItemClickCallback(object : ListOngoingOthersAdapter.OnItemClickCallback {
                override fun onItemClicked(dataList: OnGoingOthersResponse?) {
                    dataList?.let {
                        val id = dataList.id

                        val idEvent = getSharedPreferences("eventOthers", Context.MODE_PRIVATE).edit()
                        idEvent.putString("id",id.toString())
                        idEvent.commit()
                        goToDetailEvent()
                    }
                }
            })

            llRecently.visibility = View.VISIBLE
            rlRecently.visibility = View.VISIBLE
            llNoData.visibility = View.GONE
        }
    }

    /**
     * Used when there are no ongoing events. An empty list hides only llRecently2 and leaves
     * llNoData as set by onGetDataOnGoing.
     */
    fun onGetDataRecently2(data: List<OnGoingOthersResponse>) {
        if (data.isEmpty()) {
            llRecently2.visibility = View.GONE

        } else {
            Log.e("TAG", "DATA MY REQUEST : " + data.size)
            dataEventsRecently = data
            listEventsRecently.clear()
            dataEventsRecently?.let { listEventsRecently.addAll(it) }
            // Stores this adapter in listOngoingOthersAdapter, replacing the ongoing adapter
            // reference held there.
            listOngoingOthersAdapter = ListOngoingOthersAdapter(listEventsRecently)
            findViewById<RecyclerView>(R.id.rvRecentlyEvent2).adapter = listOngoingOthersAdapter

            listOngoingOthersAdapter.setOnItemClickCallback(object : ListOngoingOthersAdapter.OnItemClickCallback {
                override fun onItemClicked(dataList: OnGoingOthersResponse?) {
                    dataList?.let {
                        val id = dataList.id

                        val idEvent = getSharedPreferences("eventOthers", Context.MODE_PRIVATE).edit()
                        idEvent.putString("id",id.toString())
                        idEvent.commit()
                        goToDetailEvent()
                    }
                }
            })

            llRecently2.visibility = View.VISIBLE
            llNoData.visibility = View.GONE
        }
    }


    /**
     * Shows a "Success" alert with the given message; OK only dismisses it.
     */
    fun dialogSuccess(msg:String)
    {
        val build = AlertDialog.Builder(this)
        build.setTitle("Success")
        build.setIcon(R.mipmap.ic_dip)
        build.setPositiveButton("OK"){
                di ,_->
            di.dismiss()

        }

        build.setMessage(msg)


        build.show()
    }

    /**
     * Same as dialogSuccess, but with the title "Warning".
     */
    fun dialogError(msg:String)
    {
        val build = AlertDialog.Builder(this)
        build.setTitle("Warning")
        build.setIcon(R.mipmap.ic_dip)
        build.setPositiveButton("OK"){
                di ,_->
            di.dismiss()
        }

        build.setMessage(msg)

        build.show()
    }
}

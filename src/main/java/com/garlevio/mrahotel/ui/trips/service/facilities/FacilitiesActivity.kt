/*
 * Shows a hotel's list of facilities fetched from the API and lets the user sort it by name
 * through a bottom sheet. onCreate inflates the layout and calls init, which reads the hotel
 * settings from shared preferences, prepares the RecyclerView and starts getListFacilities. That
 * request runs on an IO coroutine and hands a successful payload to onGetDataFacilities on the
 * main thread, which builds the adapter and fills both the displayed list and a backup copy. The
 * ascending flag is shared state: the sheet's options set it, and filter reads it on Submit to
 * sort the backup copy and pass it to the adapter. Tapping an item stores its id in preferences
 * before the detail screen is opened.
 */
package com.garlevio.mrahotel.ui.trips.service.facilities

import android.content.ContentValues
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
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.data.api.ApiService
import com.garlevio.mrahotel.model.service.OnGoingOthersResponse
import com.garlevio.mrahotel.model.service.OtherFacilitiesResponse
import com.garlevio.mrahotel.ui.adapter.ListFacilitiesOthersAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.android.synthetic.main.activity_facilities.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import retrofit2.Response

/**
 * Open so a subclass can override loadList and goToDetailFacilities and reuse this screen, its
 * sorting and its empty state with another list and another detail screen.
 */
open class FacilitiesActivity : AppCompatActivity() {
    /**
     * Used by the default loadList; subclasses that override loadList may call other endpoints on
     * it.
     */
    val api: ApiService = ApiFactory.apiService

    /** The list this screen shows; RecommendationAreaActivity shows the places near the hotel. */
    open suspend fun loadList(apiKey: String) = api.loadListFacilities(apiKey)

    private lateinit var llFacilities: LinearLayout
    private lateinit var llNoData: LinearLayout
    private lateinit var listFacilitiesOthersAdapter: ListFacilitiesOthersAdapter

    /**
     * Holds the last non-empty payload passed to onGetDataFacilities.
     */
    private var dataFacilities: List<OnGoingOthersResponse>? = null
    /**
     * Backs the adapter created in onGetDataFacilities; it is cleared before each refill.
     */
    private val listFacilities = ArrayList<OnGoingOthersResponse>()
    /**
     * Filled in the same step that creates the adapter and never cleared, so it is non-empty only
     * once listFacilitiesOthersAdapter is initialised, which lets filter use that lateinit field
     * after its emptiness check.
     */
    private val listFacilitiesDataBackup = ArrayList<OnGoingOthersResponse>()

    /**
     * Starts as true; written by the sheet's two options, read by showFilter to pick the
     * highlighted option and by filter to choose the sort order.
     */
    var ascending = true
    var hotelId: String? = ""
    var apiKeyHotel: String? = ""
    var hotelName: String? = ""

    private lateinit var btnFilter: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws NullPointerException if the activity's theme supplies no action bar.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_facilities)
        // Must run after setContentView, because init looks up views in the inflated layout.
        init()
    }

    fun init(){
        llFacilities = findViewById(R.id.llFacilities)
        llNoData = findViewById(R.id.llNoData)
        btnFilter = findViewById(R.id.btnFilter)
        (findViewById<View>(R.id.btnBack) as ImageView).setOnClickListener {
            // Inside the lambda this calls AppCompatActivity's back handling directly, so an
            // onBackPressed override in this class or a subclass would not run.
            super.onBackPressed()
        }

        btnFilter.setOnClickListener {
            showFilter()
        }

        // Missing keys fall back to "-" for id and name; the API key's default is later passed
        // through toString to loadList.
        val prefDetailHotelService = getSharedPreferences("detailHotelService", Context.MODE_PRIVATE)
        hotelId = prefDetailHotelService.getString("hotelId", "-")
        hotelName = prefDetailHotelService.getString("hotelName", "-")
        apiKeyHotel = prefDetailHotelService.getString("apiKeyHotel", "YOUR_HOTEL_API_KEY")


        // The layout manager is set before the request starts, so the adapter attached later in
        // onGetDataFacilities can lay out at once.
        rvFacilities.setHasFixedSize(true)
        rvFacilities.layoutManager = LinearLayoutManager(this)

        getListFacilities()
    }

    /**
     * Builds a fresh sheet on each call and highlights the current direction; the options only
     * change ascending and repaint, and nothing is sorted until Submit.
     */
    fun showFilter(){
        val bottomSheetDialog = BottomSheetDialog(
            this, R.style.BottomSheetDialogTheme
        )
        val bottomSheetView: View = LayoutInflater.from(applicationContext).inflate(
            R.layout.layout_bottom_show_filter_event,
            findViewById<LinearLayout>(R.id.bottomSheetShowFilterEvent))

        val pref = getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        // Stored as hex digits without a leading '#'; the default string is also the value
        // compared against below to pick the stroke colour.
        val colorPrimary = pref.getString("colorPrimary", "FF40C4FF")

        Log.e("TAG", "colorPrimary : " + colorPrimary )

        // The chosen option gets a filled background and white text, the other a white background
        // and black text. When the stored colour differs from the default, parseColor receives "#"
        // plus the stored text and throws IllegalArgumentException if that is not a valid colour.
        if(ascending == false){
            bottomSheetView.findViewById<LinearLayout>(R.id.llAscending).setBackgroundColor(Color.WHITE)
            bottomSheetView.findViewById<TextView>(R.id.txtAZ).setTextColor(Color.BLACK)
            val gd = GradientDrawable()
            gd.setColor(Color.parseColor("#FFFFFFFF"))

            if(colorPrimary != "FF40C4FF"){
                gd.setStroke(1, Color.parseColor("#"+colorPrimary))
            }
            else{
                gd.setStroke(1, Color.parseColor("#FF000000"))
            }

            bottomSheetView.findViewById<LinearLayout>(R.id.llDescending).background = gd
            bottomSheetView.findViewById<LinearLayout>(R.id.llDescending).setBackgroundColor(Color.parseColor("#FF039BE5"))
            bottomSheetView.findViewById<TextView>(R.id.txtZA).setTextColor(Color.WHITE)
        }
        else if(ascending == true){
            bottomSheetView.findViewById<LinearLayout>(R.id.llDescending).setBackgroundColor(Color.WHITE)
            bottomSheetView.findViewById<TextView>(R.id.txtZA).setTextColor(Color.BLACK)
            val gd = GradientDrawable()
            gd.setColor(Color.parseColor("#FFFFFFFF"))
            if(colorPrimary != "FF40C4FF"){
                gd.setStroke(1, Color.parseColor("#"+colorPrimary))
            }
            else{
                gd.setStroke(1, Color.parseColor("#FF000000"))
            }

            bottomSheetView.findViewById<LinearLayout>(R.id.llAscending).background = gd
            bottomSheetView.findViewById<LinearLayout>(R.id.llAscending).setBackgroundColor(Color.parseColor("#FF039BE5"))
            bottomSheetView.findViewById<TextView>(R.id.txtAZ).setTextColor(Color.WHITE)
        }

        bottomSheetView.findViewById<LinearLayout>(R.id.llAscending).setOnClickListener {
            // Each option sets its own direction, so tapping the option already highlighted keeps
            // it. The choice only changes the list when Submit calls filter().
            ascending = true

            if(ascending == false){
                bottomSheetView.findViewById<LinearLayout>(R.id.llAscending).setBackgroundColor(Color.WHITE)
                bottomSheetView.findViewById<TextView>(R.id.txtAZ).setTextColor(Color.BLACK)
                val gd = GradientDrawable()
                gd.setColor(Color.parseColor("#FFFFFFFF"))
                if(colorPrimary != "FF40C4FF"){
                    gd.setStroke(1, Color.parseColor("#"+colorPrimary))
                }
                else{
                    gd.setStroke(1, Color.parseColor("#FF000000"))
                }
                bottomSheetView.findViewById<LinearLayout>(R.id.llDescending).background = gd
                bottomSheetView.findViewById<LinearLayout>(R.id.llDescending).setBackgroundColor(Color.parseColor("#FF039BE5"))
                bottomSheetView.findViewById<TextView>(R.id.txtZA).setTextColor(Color.WHITE)
            }
            else if(ascending == true){
                bottomSheetView.findViewById<LinearLayout>(R.id.llDescending).setBackgroundColor(Color.WHITE)
                bottomSheetView.findViewById<TextView>(R.id.txtZA).setTextColor(Color.BLACK)
                val gd = GradientDrawable()
                gd.setColor(Color.parseColor("#FFFFFFFF"))
                if(colorPrimary != "FF40C4FF"){
                    gd.setStroke(1, Color.parseColor("#"+colorPrimary))
                }
                else{
                    gd.setStroke(1, Color.parseColor("#FF000000"))
                }
                bottomSheetView.findViewById<LinearLayout>(R.id.llAscending).background = gd
                bottomSheetView.findViewById<LinearLayout>(R.id.llAscending).setBackgroundColor(Color.parseColor("#FF039BE5"))
                bottomSheetView.findViewById<TextView>(R.id.txtAZ).setTextColor(Color.WHITE)
            }
        }

        // Mirrors the ascending option: sets descending and repaints so Z-A is shown as chosen.
        bottomSheetView.findViewById<LinearLayout>(R.id.llDescending).setOnClickListener {
            ascending = false

            if(ascending == false){
                bottomSheetView.findViewById<LinearLayout>(R.id.llAscending).setBackgroundColor(Color.WHITE)
                bottomSheetView.findViewById<TextView>(R.id.txtAZ).setTextColor(Color.BLACK)
                val gd = GradientDrawable()
                gd.setColor(Color.parseColor("#FFFFFFFF"))
                if(colorPrimary != "FF40C4FF"){
                    gd.setStroke(1, Color.parseColor("#"+colorPrimary))
                }
                else{
                    gd.setStroke(1, Color.parseColor("#FF000000"))
                }
                bottomSheetView.findViewById<LinearLayout>(R.id.llDescending).background = gd
                bottomSheetView.findViewById<LinearLayout>(R.id.llDescending).setBackgroundColor(Color.parseColor("#FF039BE5"))
                bottomSheetView.findViewById<TextView>(R.id.txtZA).setTextColor(Color.WHITE)
            }
            else if(ascending == true){
                bottomSheetView.findViewById<LinearLayout>(R.id.llDescending).setBackgroundColor(Color.WHITE)
                bottomSheetView.findViewById<TextView>(R.id.txtZA).setTextColor(Color.BLACK)
                val gd = GradientDrawable()
                gd.setColor(Color.parseColor("#FFFFFFFF"))
                if(colorPrimary != "FF40C4FF"){
                    gd.setStroke(1, Color.parseColor("#"+colorPrimary))
                }
                else{
                    gd.setStroke(1, Color.parseColor("#FF000000"))
                }
                bottomSheetView.findViewById<LinearLayout>(R.id.llAscending).background = gd
                bottomSheetView.findViewById<LinearLayout>(R.id.llAscending).setBackgroundColor(Color.parseColor("#FF039BE5"))
                bottomSheetView.findViewById<TextView>(R.id.txtAZ).setTextColor(Color.WHITE)
            }
        }

        // Dismissing the sheet without Submit leaves ascending changed but the list unsorted, so
        // the next sheet opens with the new choice highlighted.
        bottomSheetView.findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            filter()
            bottomSheetDialog.dismiss()
        }

        bottomSheetDialog.setContentView(bottomSheetView)
        bottomSheetDialog.show()
    }

    /**
     * Shows a toast and stops when no data has loaded, which covers a Submit before the request
     * returns. Otherwise it sorts the backup list in place by nama; compareValues puts null names
     * first, and swapping its arguments for descending puts them last. With names B, A, C,
     * ascending gives A, B, C and descending gives C, B, A.
     */
    fun filter(){
        if(listFacilitiesDataBackup.isEmpty()){
            Toast.makeText(this, "There's no data facilities right now", Toast.LENGTH_SHORT).show()
        }
        else{
            if(ascending == true){
                // A list with a single item is already in order, so only longer lists are sorted.
                if(listFacilitiesDataBackup.size > 1){
                    listFacilitiesDataBackup.sortWith(Comparator { lhs, rhs -> compareValues(lhs.nama, rhs.nama) })
                }
            }
            else{
                if(listFacilitiesDataBackup.size > 1){
                    listFacilitiesDataBackup.sortWith(Comparator { lhs, rhs -> compareValues(rhs.nama, lhs.nama) })
                }
            }

            // The adapter receives the backup list, not listFacilities, which it was built with.
            listFacilitiesOthersAdapter.update(listFacilitiesDataBackup)

            Toast.makeText(this, "Filter is succesfull", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Fetches the list on Dispatchers.IO and updates the views on Main. The local response is
     * captured by the coroutine; a timeout or a caught exception leaves it null.
     */
    fun getListFacilities(){
        var response: Response<OtherFacilitiesResponse>? = null
        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main){
            }

            withTimeoutOrNull (100*1000L){ // gives up on the request after 100 seconds
                try {
                    response = loadList(apiKeyHotel.toString())
                }catch (e: Exception){
                    Log.d(ContentValues.TAG, "catch getListFacilities: " + e.message)
                }
            }
            withContext(Dispatchers.Main){
                // A null response makes the whole chain null and its toString "null", so it goes
                // to the no-data branch. On a matching status with a null payload, let is skipped
                // and neither panel is changed.
                if(response?.body()?.status?.statusCode.toString() == "000"){
                    response?.body()?.payload?.let { onGetDataFacilities(it) }
                }
                else{
                    llNoData.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Empty data hides the list and shows the no-data panel. Otherwise it refills listFacilities,
     * appends the same items to the backup, builds a new adapter with its click callback, then
     * swaps the panels.
     */
    fun onGetDataFacilities(data: List<OnGoingOthersResponse>){
        if(data.isEmpty()){
            llFacilities.visibility = View.GONE
            llNoData.visibility = View.VISIBLE
        }
        else {
            Log.e("TAG", "DATA MY REQUEST : " + data.size)
            this.dataFacilities = data
            this.listFacilities.clear()
            dataFacilities?.let { this.listFacilities.addAll(it) }
            dataFacilities?.let { this.listFacilitiesDataBackup.addAll(it)}
            // A new adapter replaces any previous one on each call, so the click callback must be
            // registered again right after.
            listFacilitiesOthersAdapter = ListFacilitiesOthersAdapter(listFacilities)
            rvFacilities.adapter = listFacilitiesOthersAdapter

            listFacilitiesOthersAdapter.setOnItemClickCallback(object : ListFacilitiesOthersAdapter.OnItemClickCallback {
                override fun onItemClicked(dataList: OnGoingOthersResponse?) {
                    if (dataList != null) {
                        // commit writes synchronously, so the id is stored before
                        // goToDetailFacilities opens the next screen, which is expected to read
                        // the same preferences file.
                        val prefs = getSharedPreferences("facilitiesOthers", Context.MODE_PRIVATE).edit()
                        prefs.putString("id", dataList.id + "")
                        prefs.commit()

                        goToDetailFacilities()
                    }
                }
            })

            llFacilities.visibility = View.VISIBLE
            llNoData.visibility = View.GONE
        }
    }

    /**
     * Open so a subclass can send item taps to its own detail screen; it is reached only from the
     * item click callback.
     */
    open fun goToDetailFacilities(){
        startActivity(Intent(this, DetailFacilitiesActivity::class.java))
    }

    /**
     * Builds and shows an alert with the given message; OK only dismisses it, and the dialog has
     * no other action.
     */
    fun dialogSuccess(msg: String){
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Success")
        dialog.setIcon(R.mipmap.ic_dip)
        dialog.setPositiveButton("OK"){ d, _ ->
            d.dismiss()
        }
        dialog.setMessage(msg)
        dialog.show()
    }

    /**
     * Same as dialogSuccess except for the "Warning" title.
     */
    fun dialogError(msg: String){
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Warning")
        dialog.setIcon(R.mipmap.ic_dip)
        dialog.setPositiveButton("OK"){ d, _ ->
            d.dismiss()
        }
        dialog.setMessage(msg)
        dialog.show()
    }

}

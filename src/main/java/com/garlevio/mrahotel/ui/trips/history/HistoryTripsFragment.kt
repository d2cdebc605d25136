/*
 * Shows a user's booking history for one hotel, picked from the hotels the backend returns for
 * that user. Each resume fetches the hotel list on a background coroutine and preselects the first
 * hotel. It then calls init, which builds a session request from stored login data and asks the
 * presenter for that hotel's history. The hotel row opens a popup where another hotel can be
 * picked, which reruns init with the new id. The presenter answers through onGetDataHistoryTrips
 * or dataEmpty, which switch between the list layout and the no-data layout.
 */
package com.garlevio.mrahotel.ui.trips.history

import android.app.Activity
import android.content.ContentValues
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.data.api.ApiService
import com.garlevio.mrahotel.model.PayloadResponse
import com.garlevio.mrahotel.model.SessionResponse
import com.garlevio.mrahotel.model.room.ListHotelResponse
import com.garlevio.mrahotel.model.room.RoomRequest
import com.garlevio.mrahotel.ui.adapter.ListBookingHistoryAdapter
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response

/**
 * The lateinit views are bound in onCreateView, so presenter callbacks that touch them must arrive
 * after that; here they are only triggered from onResume or the popup.
 */
class HistoryTripsFragment : Fragment(), HistoryTripsContract.View {

    private lateinit var rlHistory : RelativeLayout
    private lateinit var rlNoMessage : RelativeLayout
    private lateinit var llHotelList: LinearLayout
    private lateinit var txtHotelName: TextView
    private lateinit var rvBookingHistory : RecyclerView
    /**
     * Backing list handed to the adapter; it is refilled in place on each non-empty history
     * result.
     */
    private val listBookingHistory = ArrayList<PayloadResponse>()

    /**
     * Null before onCreate and after detachPresenter; calls through it are skipped while null.
     */
    private var mPresenter : HistoryTripsContract.Presenter? = null
    private var dialog: AlertDialog? = null

    private var myContext: FragmentActivity? = null

    val api: ApiService = ApiFactory.apiService

    /**
     * Last non-empty hotel list received; listListHotel holds the copy the popup reads.
     */
    private var dataListHotel: List<PayloadResponse>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        attachPresenter(HistoryTripsPresenter(this))

    }
    /**
     * Last non-empty history result, copied into listBookingHistory.
     */
    private var dataBookingHistory: List<PayloadResponse>? = null

    /**
     * Reads accessToken and userId from the userLogin preferences, using a single space if either
     * is absent. It stamps the session with the current UTC time as yyyy-MM-dd HH:mm:ss and passes
     * it, with the token and the selected IdHotel, to the presenter. It also stores userId in
     * userID, which getListHotel sends on later calls. activity!! throws if the fragment is
     * detached; both callers catch and log this.
     */
    @Throws(JSONException::class)
    fun init(){
        val sharedPreferences: SharedPreferences = activity!!.getSharedPreferences("userLogin", MODE_PRIVATE)
        val token = sharedPreferences.getString("accessToken"," ")
        userID = sharedPreferences.getString("userId"," ")
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        val now: Instant = Instant.now()
        val timestamp = formatter.format(now)
        val session = SessionResponse()
        session.userId = userID
        session.timestamp = timestamp

        val modelBody = RoomRequest()
        modelBody.session = session
        // A null IdHotel is sent as the text null.
        mPresenter?.loadHistoryTrips(modelBody,token.toString(), IdHotel.toString())
    }
    override fun onResume() {
        super.onResume()
        // Reloads hotels on every resume, which in turn reloads the history for the first hotel.
        getListHotel()
    }

    override fun onAttach(activity: Activity) {

        // The cast throws ClassCastException if the host activity is not a FragmentActivity.
        myContext = activity as FragmentActivity
        super.onAttach(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_history_trips, container, false)

        rlHistory = view.findViewById(R.id.rlHistory)
        rlNoMessage = view.findViewById(R.id.rlNoMessage)
        llHotelList = view.findViewById(R.id.llHotelList)
        txtHotelName = view.findViewById(R.id.txtHotelName)

        // The hotel row opens the hotel picker.
        this.llHotelList.setOnClickListener(View.OnClickListener {
            showPopupHotelList(it)
        })
        var layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        this.rvBookingHistory = view.findViewById(R.id.rvBookingHistory)
        rvBookingHistory.setHasFixedSize(true)
        rvBookingHistory.layoutManager = layoutManager

        return view
    }
    /**
     * Names and ids of hotels whose values are non-null; the popup does not read these, it uses
     * listListHotel.
     */
    var hotelName: ArrayList<String> = ArrayList()
    var hotelId: ArrayList<String> = ArrayList()

    /**
     * Hotels offered by the popup; menu item ids are indexes into this list.
     */
    private var listListHotel = ArrayList<PayloadResponse>()

    /**
     * Selection state written by getListHotel and by the popup; IdHotel is the value init sends.
     */
    var apiKeyHotel: String? = ""
    var IdHotel: String? = ""
    var userID : String? = ""

    fun showPopupHotelList(v: View) {
        val popup = PopupMenu(context, v)
        // Each item's id and order are its index, so picking the third item reads
        // listListHotel[2]. An empty list gives an empty menu.
        for (i in 0 until listListHotel.size){
            popup.menu.add(0,i,i,""+ listListHotel[i].hotelName)
        }
        // Copies the chosen hotel into the selection fields; string concatenation turns a null
        // name, key or id into the text null.
        popup.setOnMenuItemClickListener { item ->
            txtHotelName.text = ""+listListHotel[item.itemId].hotelName
            apiKeyHotel = ""+listListHotel[item.itemId].apiKey
            IdHotel = ""+listListHotel[item.itemId].hotelId
            Log.e("TAG", "MASUK INIT")
            // Errors from init are logged instead of escaping the menu callback.
            try {
                init()
            } catch (e: Exception) {
                Log.e("TAG", "ERROR INIT : "+e)
            }
            // Returning false reports the click as not consumed.
            false
        }
        popup.show()
    }

    /**
     * Posts JSON of the form session {userId, timestamp} plus payload {chat}. GlobalScope ties the
     * call to no lifecycle, so it keeps running after the fragment leaves the screen. The network
     * call runs on Dispatchers.IO, and UI updates switch to Main.
     */
    fun getListHotel() {
        val timestamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
            .format(Instant.now())
        val session = JSONObject().apply {
            // userID stays empty until init has read it from preferences.
            put("userId", userID)
            put("timestamp", timestamp)
        }

        val payload = JSONObject().apply {
            // chat is sent as the string false, not as a boolean.
            put("chat", "false")
        }

        val mainJson = JSONObject().apply {
            put("session", session)
            put("payload", payload)
        }

        val requestBody = mainJson.toString().toRequestBody("application/json".toMediaTypeOrNull())
        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {

            }
            var response: Response<ListHotelResponse>? = null
            // Waits up to 100000 ms (100 s); on timeout or any exception, response stays null.
            withTimeoutOrNull(100000) {
                try {
                    response = api.getListHotel(requestBody)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch getListHotel: "+e.message)
                }
            }
            withContext(Dispatchers.Main) {
                // A null response or status becomes the text null here, so only a real 000 code
                // takes the success branch.
                var statusCode = response?.body()?.status?.statusCode.toString()
                Log.e("TAG", "Status Code getListHotel : "+statusCode)
                if (statusCode == "000") {

                    withContext(Dispatchers.Main) {
                        // Preselects the first hotel; with an empty payload, getOrNull(0) is null
                        // and each field becomes the text null.
                        apiKeyHotel = response?.body()?.payload?.getOrNull(0)?.apiKey.toString()
                        IdHotel = response?.body()?.payload?.getOrNull(0)?.hotelId.toString()
                        txtHotelName.text = response?.body()?.payload?.getOrNull(0)?.hotelName.toString()
                        // Fills the popup list before init sends the history request.
                        response?.body()?.payload?.let { onGetDataListHotel(it) }
                        Log.e("TAG", "MASUK INIT")
                        try {
                            init()
                        } catch (e: Exception) {
                            Log.e("TAG", "ERROR INIT : "+e)
                        }
                    }
                } else {
                    // Any other status leaves the screen and the selection unchanged.
                    withContext(Dispatchers.Main) {
                    }
                }
            }
        }
    }
    /**
     * Rebuilds the three hotel lists from a response. An empty list puts only the placeholder name
     * in hotelName and leaves listListHotel empty. Otherwise listListHotel mirrors data, while
     * hotelName and hotelId skip null values, so their sizes can differ from it and from each
     * other.
     */
    fun onGetDataListHotel(data: List<PayloadResponse>) {
        hotelName.clear()
        hotelId.clear()
        listListHotel.clear()

        if(data.isEmpty())
        {
            hotelName.add("No hotel available")
        }
        else {
            Log.e("TAG", "DATA MY REQUEST : "+data.size)
            dataListHotel = data
            listListHotel.clear()
            dataListHotel?.let { listListHotel.addAll(it) }
            for (i in listListHotel) {
                i.hotelName?.let {
                    hotelName.add(
                        it
                    )
                }
                i.hotelId?.let {
                    hotelId.add(
                        it
                    )
                }
            }
        }

    }
    override fun dialogError(msg: String) {
        // context!! throws if the fragment is detached when the error arrives.
        val alertDialog = AlertDialog.Builder(context!!)
        alertDialog.setTitle("Warning")
        alertDialog.setIcon(R.mipmap.ic_dip)
        alertDialog.setPositiveButton("OK") { dialog, which ->
            dialog.dismiss()
        }
        alertDialog.setMessage(msg)
        alertDialog.show()
    }

    override fun attachPresenter(presenter: HistoryTripsContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * Dismisses any dialog, lets the presenter release itself, and drops the reference so later
     * calls through mPresenter do nothing.
     */
    override fun detachPresenter() {

        dialog?.dismiss()
        mPresenter?.onDestroy()
        mPresenter = null

    }

    /**
     * An empty result shows the no-data layout. Otherwise the rows are copied into
     * listBookingHistory and a new adapter is attached each time; its item click callback does
     * nothing.
     */
    override fun onGetDataHistoryTrips(data: List<PayloadResponse>) {
        if(data.isEmpty())
        {
            rlHistory.visibility = View.GONE
            rlNoMessage.visibility = View.VISIBLE
        }
        else{
            dataBookingHistory = data
            listBookingHistory.clear()
            dataBookingHistory?.let { listBookingHistory.addAll(it) }
            val listBookingHistoryAdapter = ListBookingHistoryAdapter(listBookingHistory)
            rvBookingHistory.adapter = listBookingHistoryAdapter
            listBookingHistoryAdapter.setOnItemClickCallback(object : ListBookingHistoryAdapter.OnItemClickCallback {
                override fun onItemClicked(data: PayloadResponse) {
                }
            })
            rlHistory.visibility = View.VISIBLE
            rlNoMessage.visibility = View.GONE
        }
    }

    /**
     * Same visibility switch as an empty history result.
     */
    override fun dataEmpty() {
        rlNoMessage.visibility = View.VISIBLE
        rlHistory.visibility = View.GONE
    }

    /**
     * Progress hooks are no-ops here.
     */
    override fun hideProgress() {

    }

    override fun showProgress() {

    }
}

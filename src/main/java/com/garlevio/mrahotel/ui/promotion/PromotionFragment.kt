/*
 * Shows two lists of offers fetched from a remote API: a sideways exclusive-offer list and a
 * vertical promotion list. A tap on an item opens a detail screen. onCreateView builds a session
 * from the stored user id and a UTC timestamp, then starts both requests. Each request runs on its
 * own IO coroutine with a timeout and hands its result to onGetDataExclusiveOffer or
 * onGetDataPromotion on the main thread. Those methods fill the backing lists, attach adapters and
 * wire click callbacks. Both paths share statusNoData: each failed or empty result adds one, and
 * the no-data view shows when it equals two.
 */
package com.garlevio.mrahotel.ui.promotion

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.model.PayloadResponse
import com.garlevio.mrahotel.model.SessionResponse
import com.garlevio.mrahotel.model.room.AccomodationResponse
import com.garlevio.mrahotel.model.room.ListHotelResponse
import com.garlevio.mrahotel.model.room.PayloadVoucherResponse
import com.garlevio.mrahotel.model.room.RoomRequest
import com.garlevio.mrahotel.ui.account.promotion.DetailPromotionActivity
import com.garlevio.mrahotel.ui.adapter.ListExclusiveOfferAdapter
import com.garlevio.mrahotel.ui.adapter.ListPromotionAdapter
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
import org.json.JSONObject
import retrofit2.Response

/**
 * Bundle keys that newInstance writes and onCreate reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class PromotionFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private lateinit var rvExclusiveOffer: RecyclerView
    private lateinit var rvPromotion: RecyclerView
    /**
     * Counts the sources that came back failed or empty. For example, one request failing (1) plus
     * the other returning an empty list (2) shows llNoData, while one failure and one success
     * leaves it at 1 with the view hidden.
     */
    var statusNoData: Int? = 0
    private var dataExclusiveOffer: List<PayloadResponse>? = null
    private var dataPromotion: List<PayloadVoucherResponse>? = null
    /**
     * Backing lists passed to the adapters; cleared before each refill so a repeated load does not
     * add the same items twice.
     */
    private val listExclusiveOffer = ArrayList<PayloadResponse>()
    private val listPromotion = ArrayList<PayloadVoucherResponse>()
    private lateinit var llNoData: LinearLayout
    val api = ApiFactory.apiService
    /**
     * Kept when the "Promotion" preferences hold no "apiKey", and sent with every loadPromotion
     * call.
     */
    var apiKeyHotel: String? = "YOUR_API_KEY"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments bundle both values stay null.
        param1 = arguments?.getString(ARG_PARAM1)
        param2 = arguments?.getString(ARG_PARAM2)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_promotion, container, false)
        // Both loads below add to this counter, so it must start at zero; a count left over could
        // reach 2 too early or skip past it.
        statusNoData = 0

        // Only the exclusive-offer list uses this manager; the promotion list gets its own because
        // a layout manager can be attached to one RecyclerView only.
        val layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        rvExclusiveOffer = view.findViewById(R.id.rvExclusiveOffer)
        rvExclusiveOffer.setHasFixedSize(true)
        rvExclusiveOffer.layoutManager = layoutManager

        rvPromotion = view.findViewById(R.id.rvPromotion)
        rvPromotion.setHasFixedSize(true)
        rvPromotion.layoutManager = LinearLayoutManager(context)

        // LINEAR LAYOUT
        llNoData = view.findViewById(R.id.llNoData)

        // Each new view loads the lists again, as its lists and counter start empty.
        apiKeyHotel = context!!.getSharedPreferences("Promotion", Context.MODE_PRIVATE).getString("apiKey", apiKeyHotel)
        // The user id falls back to "-" when none is stored, the same id getDataPromotion always
        // sends.
        val sharedPref = context!!.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val userId = sharedPref.getString("userId", "-")
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC)
        val date = Instant.now()
        val formattedDate: String = formatter.format(date)
        val session = SessionResponse()
        session.userId = userId
        session.timestamp = formattedDate

        val roomReq = RoomRequest()
        roomReq.session = session

        // Both calls return at once and their coroutines finish in either order, which is why
        // results are tallied in statusNoData instead of relying on order.
        getDataExclusiveOffer(roomReq)
        getDataPromotion()
        return view
    }

    /**
     * Posts {"session":{"userId":…,"timestamp":…}}; org.json removes a key put with null, so a
     * missing session or field is left out of the body.
     */
    fun getDataExclusiveOffer(room: RoomRequest) {

        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)

        val json = JSONObject()
        json.put("session", session)

        val body = json.toString().toRequestBody("application/json".toMediaTypeOrNull())
        // Set inside the IO block and read afterwards on the main thread; stays null when the call
        // throws or the timeout ends first.
        var myResponse : Response<ListHotelResponse>? = null

        GlobalScope.launch(Dispatchers.IO) {
            // 100 sec to cancel
            withTimeoutOrNull(100000L) {
                try {
                    myResponse = api.getListExclusiveOffer(body)
                } catch (ex : Exception){
                    Log.d(ContentValues.TAG, "catch getDataExclusiveOffer: " + ex.message)
                }
            }
            withContext(Dispatchers.Main) {
                // A null response turns into the text "null" here, so a timeout or exception falls
                // into the failure branch.
                val statusCode = myResponse?.body()?.status?.statusCode.toString()
                Log.e("TAG", "Status Code : " + statusCode)
                // Only "000" reaches the list; a "000" reply whose payload is null neither shows
                // data nor adds to the counter.
                if (statusCode == "000") {
                    val dataList = myResponse?.body()?.payload
                    if (dataList != null) {
                        onGetDataExclusiveOffer(dataList)
                    }
                } else {
                    statusNoData = statusNoData!! + 1
                    if (statusNoData == 2) {
                        llNoData.visibility = View.VISIBLE
                    }
                }
            }

        }
    }

    /**
     * Follows the same steps as getDataExclusiveOffer, but always sends userId "-" with its own
     * fresh timestamp and passes apiKeyHotel to the call.
     */
    fun getDataPromotion() {

        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC)
        val date = Instant.now()
        val formattedDate: String = formatter.format(date)

        val session = JSONObject()
        session.put("userId", "-")
        session.put("timestamp", formattedDate)

        val json = JSONObject()
        json.put("session", session)

        val body = json.toString().toRequestBody("application/json".toMediaTypeOrNull())
        var myResponse : Response<AccomodationResponse>? = null

        GlobalScope.launch(Dispatchers.IO) {
            // 100 sec to cancel
            withTimeoutOrNull(100000L) {
                try {
                    // toString turns a null key into the text "null" rather than failing.
                    myResponse = api.loadPromotion(apiKeyHotel.toString(), body)
                } catch (ex : Exception){
                    Log.d(ContentValues.TAG, "catch getDataPromotion: " + ex.message)
                }
            }
            withContext(Dispatchers.Main) {
                val statusCode = myResponse?.body()?.status?.statusCode.toString()
                Log.e("TAG", "Status Code : " + statusCode)
                if (statusCode == "000") {
                    val dataList = myResponse?.body()?.payload
                    if (dataList != null) {
                        onGetDataPromotion(dataList)
                    }
                } else {
                    statusNoData = statusNoData!! + 1
                    if (statusNoData == 2) {
                        llNoData.visibility = View.VISIBLE
                    }
                }
            }

        }
    }

    /**
     * An empty list counts toward the no-data state; otherwise the data replaces listPromotion, a
     * new adapter is attached and the list is made visible.
     */
    fun onGetDataPromotion(data: List<PayloadVoucherResponse>) {
        if (data.isEmpty()) {
            statusNoData = statusNoData!! + 1
            if (statusNoData == 2) {
                llNoData.visibility = View.VISIBLE
            }
        } else {
            dataPromotion = data
            listPromotion.clear()
            dataPromotion?.let { listPromotion.addAll(it) }
            val adapter = ListPromotionAdapter(listPromotion)
            rvPromotion.adapter = adapter

            // The tapped item's fields are saved under the "detailPromotion" preferences before
            // the detail screen is started.
            adapter.setOnItemClickCallback(object : ListPromotionAdapter.OnItemClickCallback {
                override fun onItemClicked(data: PayloadVoucherResponse?) {
                    if (data != null) {
                        // When the fragment is detached, context is null, so nothing is saved;
                        // goToDetail then finds no activity either and does nothing.
                        val editor = context?.getSharedPreferences("detailPromotion", Context.MODE_PRIVATE)?.edit()
                        editor?.putString("idPromotion", data.id)
                        editor?.putString("judulPromotion", data.judulPromo)
                        editor?.putString("gambarPromotion", data.gbrPromo)
                        editor?.putString("tglMulaiPromo", data.tglMulaiPromo)
                        editor?.putString("tglAkhirPromo", data.tglAkhirPromo)
                        editor?.putString("deskripsiPromo", data.deskripsiPromo)
                        // commit writes synchronously, so the values are stored before
                        // startActivity is called.
                        editor?.commit()
                        goToDetail()
                    }
                }
            })
            rvPromotion.visibility = View.VISIBLE
        }
    }

    /**
     * Starts DetailPromotionActivity from the host activity and does nothing while the fragment
     * has no activity.
     */
    fun goToDetail() {
        activity?.apply {
            val intent = Intent(this, DetailPromotionActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Same handling as onGetDataPromotion but for the sideways list, and it logs how many items
     * arrived.
     */
    fun onGetDataExclusiveOffer(data: List<PayloadResponse>) {
        if (data.isEmpty()) {
            statusNoData = statusNoData!! + 1
            if (statusNoData == 2) {
                llNoData.visibility = View.VISIBLE
            }
        } else {
            Log.e("TAG", "DATA MY REQUEST : " + data.size)
            dataExclusiveOffer = data
            listExclusiveOffer.clear()
            dataExclusiveOffer?.let { listExclusiveOffer.addAll(it) }
            val adapter = ListExclusiveOfferAdapter(listExclusiveOffer)
            rvExclusiveOffer.adapter = adapter

            // Saves under the same preference keys as the promotion callback, so the detail screen
            // gets the same fields whichever list was tapped.
            adapter.setOnItemClickCallback(object : ListExclusiveOfferAdapter.OnItemClickCallback {
                override fun onItemClicked(dataList: PayloadResponse?) {
                    if (dataList != null) {
                        val editor = context?.getSharedPreferences("detailPromotion", Context.MODE_PRIVATE)?.edit()
                        editor?.putString("idPromotion", dataList.id)
                        editor?.putString("judulPromotion", dataList.judulPromo)
                        editor?.putString("gambarPromotion", dataList.gbrPromo)
                        editor?.putString("tglMulaiPromo", dataList.tglMulaiPromo)
                        editor?.putString("tglAkhirPromo", dataList.tglAkhirPromo)
                        editor?.putString("deskripsiPromo", dataList.deskripsiPromo)
                        editor?.commit()
                        goToDetail()
                    }
                }
            })
            rvExclusiveOffer.visibility = View.VISIBLE
        }
    }

    /**
     * Shows a "Warning" dialog whose OK button only dismisses it; needs an attached context, as
     * context!! throws otherwise.
     */
    fun dialogError(msg: String) {

        val builder = AlertDialog.Builder(context!!)
        builder.apply {
            setTitle("Warning")
            setIcon(R.mipmap.ic_dip)
            setPositiveButton(
                "OK"
            ) { dialog, id ->
                // User clicked OK button
                dialog.dismiss()
            }
            setMessage(msg)
            show()
        }


    }

    /**
     * newInstance puts both strings into the arguments bundle so onCreate can read them after the
     * fragment is created.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            PromotionFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }

    }
}

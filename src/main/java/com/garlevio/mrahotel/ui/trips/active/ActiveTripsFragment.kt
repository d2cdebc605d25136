/*
 * Loads the user's active trips whenever the fragment resumes. getActiveTrips posts a session
 * built from "userLogin" to the getActiveTrips endpoint on the IO dispatcher. Back on the main
 * thread, onGetDataActiveTrips copies the payload into listActiveTrips and installs a new
 * ListBookingHistoryAdapter. A tap goes to goToDetail, which writes the booking to several
 * preference files before opening DetailOnGoingActivity. A failed load leaves the list as it was.
 */
package com.garlevio.mrahotel.ui.trips.active

import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.model.PayloadResponse
import com.garlevio.mrahotel.model.room.ListHotelResponse
import com.garlevio.mrahotel.ui.adapter.ListBookingHistoryAdapter
import com.garlevio.mrahotel.ui.trips.active.ongoing.DetailOnGoingActivity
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

/** The signed-in user's upcoming and ongoing bookings; a tap opens the booking's detail. */
class ActiveTripsFragment : Fragment() {

    private lateinit var rvActiveTrips: RecyclerView
    private lateinit var txtNoActiveTrips: TextView
    private val listActiveTrips = ArrayList<PayloadResponse>()

    val api = ApiFactory.apiService

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_active_trips, container, false)
        rvActiveTrips = view.findViewById(R.id.rvActiveTrips)
        txtNoActiveTrips = view.findViewById(R.id.txtNoActiveTrips)
        rvActiveTrips.layoutManager = LinearLayoutManager(context)
        return view
    }

    /**
     * Reloading on every resume keeps the list current after the user returns from a booking's
     * detail.
     */
    override fun onResume() {
        super.onResume()
        getActiveTrips()
    }

    fun getActiveTrips() {
        val sharedPreferences = requireContext().getSharedPreferences("userLogin", MODE_PRIVATE)
        // A missing token and a missing userId both default to " ", and the request is sent
        // anyway.
        val token = sharedPreferences.getString("accessToken", " ").toString()
        val session = JSONObject().apply {
            put("userId", sharedPreferences.getString("userId", " "))
            put("timestamp", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(Instant.now()))
        }
        val requestBody = JSONObject().put("session", session).toString()
            .toRequestBody("application/json".toMediaTypeOrNull())

        // GlobalScope is not tied to the fragment, so the request can outlive it; the main-thread
        // block checks for that.
        GlobalScope.launch(Dispatchers.IO) {
            var response: Response<ListHotelResponse>? = null
            // 100000 ms is 100 s. On a timeout or an exception, response stays null and nothing on
            // screen changes.
            withTimeoutOrNull(100000) {
                try {
                    response = api.getActiveTrips(token, requestBody)
                } catch (e: Exception) {
                    Log.e("TAG", "catch getActiveTrips: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                val body = response?.body()
                // view is null once the fragment's view is destroyed, so a late reply is dropped
                // instead of touching released views. Any status other than "000" is dropped as
                // well.
                if (view != null && body?.status?.statusCode == "000") {
                    // A null payload becomes an empty list, which shows the no-trips text.
                    onGetDataActiveTrips(body.payload.orEmpty())
                }
            }
        }
    }

    fun onGetDataActiveTrips(data: List<PayloadResponse>) {
        // The list is cleared and refilled rather than replaced, so the adapter built below reads
        // this same list.
        listActiveTrips.clear()
        listActiveTrips.addAll(data)
        val adapter = ListBookingHistoryAdapter(listActiveTrips)
        rvActiveTrips.adapter = adapter
        // The callback is set on each new adapter, since one is built per load.
        adapter.setOnItemClickCallback(object : ListBookingHistoryAdapter.OnItemClickCallback {
            override fun onItemClicked(data: PayloadResponse) {
                goToDetail(data)
            }
        })
        txtNoActiveTrips.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Hands the booking to DetailOnGoingActivity through "detailActiveRoom", and to the service
     * screens it opens through "service" (which spells an upcoming stay "Upcoming" in "tipe", and
     * takes the room's id from "roomCode", as its hub stores it under "dataRoom"/"id"); the stay
     * hub reads the hotel's chat token from "accesTokenChat".
     */
    fun goToDetail(data: PayloadResponse) {
        val context = requireContext()
        // commit writes synchronously, so the values are in place before startActivity opens the
        // screens that read them.
        context.getSharedPreferences("detailActiveRoom", MODE_PRIVATE).edit()
            .putString("type", data.type)
            .putString("id", data.id)
            .putString("roomNumber", data.roomNumber)
            .commit()
        context.getSharedPreferences("service", MODE_PRIVATE).edit()
            .putString("RoomNumber", data.roomNumber)
            .putString("roomCode", data.roomId)
            .putString("idRoom", data.id)
            .putString("hotelId", data.hotelId)
            .putString("apiKeyHotel", data.apiKey)
            .putString("hotelName", data.hotelName)
            .putString("accessToken", data.accessToken)
            .putString("tipe", if (data.type == "UPCOMING") "Upcoming" else "Ongoing")
            .commit()
        context.getSharedPreferences("accesTokenChat", MODE_PRIVATE).edit()
            .putString("accessToken", data.accessToken)
            .commit()
        startActivity(Intent(context, DetailOnGoingActivity::class.java))
    }
}

/*
 * Lets the guest pick a voucher for the room being booked. onCreate wires a RecyclerView to
 * listVoucher and starts loadVoucher. loadVoucher builds the request from the "userLogin" and
 * "room" preferences, posts it on an IO coroutine, and fills the list back on the main thread. The
 * adapter and loadVoucher share listVoucher, so the list is changed only on the main thread, and
 * the adapter is notified right after each change.
 */
package com.garlevio.mrahotel.ui.book.room.detail

import android.content.ContentValues
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.BaseActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.model.room.DiscListResponse
import com.garlevio.mrahotel.model.room.VoucherListResponse
import com.garlevio.mrahotel.ui.adapter.ListVoucherListAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * Lists the vouchers the server offers for the room chosen in the "room" preferences. Picking one
 * stores it in "voucherDetail", which RoomDetailActivity.onResume applies, and closes the screen.
 */
class PromoActivity : BaseActivity() {
    private val api = ApiFactory.apiService
    /**
     * Owned by this activity and read by the adapter; only loadVoucher's main-thread block
     * replaces its contents.
     */
    private val listVoucher = ArrayList<DiscListResponse>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This assumes the theme provides an action bar; with none, the !! throws.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_promo)

        findViewById<ImageView>(R.id.btnBack).setOnClickListener { onBackPressed() }
        val rvVoucher = findViewById<RecyclerView>(R.id.rvVoucher)
        rvVoucher.layoutManager = LinearLayoutManager(this)
        val adapter = ListVoucherListAdapter(listVoucher)
        adapter.setOnItemClickCallback(object : ListVoucherListAdapter.OnItemClickCallback {
            override fun onItemClicked(data: DiscListResponse) {
                getSharedPreferences("voucherDetail", Context.MODE_PRIVATE).edit().apply {
                    putString("discCode", data.discCode)
                    putString("discountType", data.discType)
                    putString("canBeCombineVoucher", data.canBeCombine)
                    // commit writes synchronously before finish, so the detail screen reads the
                    // new values when it resumes.
                    commit()
                }
                finish()
            }
        })
        rvVoucher.adapter = adapter
        loadVoucher(adapter)
    }

    private fun loadVoucher(adapter: ListVoucherListAdapter) {
        val userLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val room = getSharedPreferences("room", Context.MODE_PRIVATE)
        val session = JSONObject()
        session.put("userId", userLogin.getString("userId", "-"))
        // The session timestamp is the current instant in UTC, not device local time, in the
        // pattern yyyy-MM-dd HH:mm:ss.
        session.put("timestamp", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(Instant.now()))
        val payload = JSONObject()
        // Missing room values fall back to a single space and userId falls back to "-", and these
        // are sent to the server as they are.
        payload.put("roomId", room.getString("roomId", " "))
        payload.put("startDate", room.getString("startDate", " "))
        payload.put("endDate", room.getString("endDate", " "))
        // guest and totalRoom are stored as strings but sent as numbers; a stored value that is
        // not an integer makes toInt throw NumberFormatException here.
        payload.put("guest", room.getString("guest", "1")!!.toInt())
        payload.put("totalRoom", room.getString("totalRoom", "1")!!.toInt())
        val body = JSONObject().put("session", session).put("payload", payload).toString()
            .toRequestBody("application/json".toMediaTypeOrNull())
        // The API key is read from the "room" preferences, not from "userLogin".
        val apiKey = room.getString("apikey", " ").toString()
        val accessToken = userLogin.getString("accessToken", " ").toString()

        // The network call runs on Dispatchers.IO so the main thread is not blocked.
        GlobalScope.launch(Dispatchers.IO) {
            var response: Response<VoucherListResponse>? = null
            // withTimeoutOrNull counts milliseconds, so the call gets 100 s. On timeout or an
            // exception, response stays null and the else branch runs.
            withTimeoutOrNull(100000) {
                try {
                    response = api.loadVoucher(apiKey, accessToken, body)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch loadVoucher: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                val data = response?.body()
                // Only status "000" counts as success; a null body, a failed call or any other
                // status goes to the else branch.
                if (data?.status?.statusCode == "000") {
                    listVoucher.clear()
                    // A null payload leaves the list empty, which then shows the no-data view.
                    data.payload?.let { listVoucher.addAll(it) }
                    adapter.notifyDataSetChanged()
                    if (listVoucher.isEmpty()) findViewById<LinearLayout>(R.id.llNoData).visibility = View.VISIBLE
                } else {
                    // On failure the no-data view and the warning appear together, and the OK
                    // button goes to DialogErrorDismissListener.
                    findViewById<LinearLayout>(R.id.llNoData).visibility = View.VISIBLE
                    AlertDialog.Builder(this@PromoActivity)
                        .setTitle("Warning")
                        .setIcon(R.mipmap.ic_dip)
                        .setMessage("Failed to get voucher list. Please try again")
                        .setPositiveButton("OK", DialogErrorDismissListener)
                        .show()
                }
            }
        }
    }
}

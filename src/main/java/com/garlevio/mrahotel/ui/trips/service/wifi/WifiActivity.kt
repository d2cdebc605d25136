/*
 * Lists the hotel's Wi-Fi networks and copies a network's password on tap. The hotel key from
 * "detailHotelService" goes to loadListWifi through request on an IO coroutine. On the main
 * thread, a "000" reply with entries becomes a ListWifiAdapter whose click callback writes to the
 * clipboard. Any other reply shows the no-data view.
 */
package com.garlevio.mrahotel.ui.trips.service.wifi

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.PayloadWifiResponse
import com.garlevio.mrahotel.ui.adapter.ListWifiAdapter
import com.garlevio.mrahotel.ui.trips.service.request
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The Wi-Fi networks of the hotel in "detailHotelService", with their passwords. A tap copies the
 * network's password.
 */
class WifiActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_wifi)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            super.onBackPressed()
        }
        val rvWifi = findViewById<RecyclerView>(R.id.rvWifi)
        rvWifi.layoutManager = LinearLayoutManager(this)
        val apiKeyHotel = getSharedPreferences("detailHotelService", Context.MODE_PRIVATE)
            .getString("apiKeyHotel", "YOUR_HOTEL_API_KEY").toString()
        GlobalScope.launch(Dispatchers.IO) {
            // request returns null on a timeout or failure, which leads to the no-data view.
            val reply = request { loadListWifi(apiKeyHotel) }
            withContext(Dispatchers.Main) {
                // orEmpty turns a missing payload into an empty list, so one check covers both
                // cases.
                val listWifi = ArrayList(reply?.payload.orEmpty())
                if (reply?.status?.statusCode != "000" || listWifi.isEmpty()) {
                    findViewById<View>(R.id.llNoData).visibility = View.VISIBLE
                } else {
                    val adapter = ListWifiAdapter(listWifi)
                    adapter.setOnItemClickCallback(object : ListWifiAdapter.OnItemClickCallback {
                        override fun onItemClicked(data: PayloadWifiResponse) {
                            // The clip's label is the network name and its text is the password.
                            // It becomes the primary clip, replacing whatever was copied before.
                            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            clipboard.setPrimaryClip(ClipData.newPlainText(data.name, data.password))
                            // The toast is the only sign that the copy happened.
                            Toast.makeText(this@WifiActivity, "Password copied", Toast.LENGTH_SHORT).show()
                        }
                    })
                    rvWifi.adapter = adapter
                }
            }
        }
    }
}

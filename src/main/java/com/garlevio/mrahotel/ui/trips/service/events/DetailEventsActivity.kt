/*
 * Shows the name and description of one hotel item, picked by id. The id comes from the
 * preferences named by store, and the list comes from loadList. Both are open, so
 * DetailFacilitiesActivity reuses this screen with its own store and call. The list is fetched and
 * searched on an IO coroutine, and the main thread then shows either the item or the no-data view.
 */
package com.garlevio.mrahotel.ui.trips.service.events

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.service.OnGoingOthersResponse
import com.garlevio.mrahotel.ui.trips.service.request
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One event of the hotel in "detailHotelService": the one whose id the list stored under
 * "eventOthers", found in the hotel's events.
 */
open class DetailEventsActivity : AppCompatActivity() {
    open val store = "eventOthers"

    /**
     * Puts ongoing events before recent ones. A failed or timed-out call, or a null payload, gives
     * null.
     */
    open suspend fun loadList(apiKey: String): List<OnGoingOthersResponse>? =
        request { loadListEvent(apiKey) }?.payload?.let { it.onGoing.orEmpty() + it.recently.orEmpty() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_detail_others)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            super.onBackPressed()
        }
        val id = getSharedPreferences(store, Context.MODE_PRIVATE).getString("id", "")
        val apiKeyHotel = getSharedPreferences("detailHotelService", Context.MODE_PRIVATE)
            .getString("apiKeyHotel", "YOUR_HOTEL_API_KEY").toString()
        GlobalScope.launch(Dispatchers.IO) {
            // find takes the first match, so when an id is duplicated the ongoing entry wins.
            val item = loadList(apiKeyHotel)?.find { it.id == id }
            withContext(Dispatchers.Main) {
                if (item == null) {
                    findViewById<View>(R.id.llNoData).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.txtNameOthers).text = item.namaEvent ?: item.nama
                    findViewById<TextView>(R.id.txtDescOthers).text = item.deskripsi
                }
            }
        }
    }
}

/*
 * Lists the user's requests for one room. The room number from "goMyRequest" and the session go
 * into a body built once in onCreate, so its timestamp is the time the screen opened. The call
 * runs on an IO coroutine, and the main thread shows either the list or the no-data view.
 */
package com.garlevio.mrahotel.ui.trips.service.myrequest

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.ui.adapter.ListItemFoodMyRequestAdapter
import com.garlevio.mrahotel.ui.trips.service.request
import com.garlevio.mrahotel.ui.trips.service.sessionBody
import com.garlevio.mrahotel.ui.trips.service.userToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The signed-in user's requests (orders) with their status, for the room stored under
 * "goMyRequest" ("-" or none: every room). A tap opens the request in DetailRequestActivity.
 */
class MyRequestActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_my_request)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            super.onBackPressed()
        }
        val rvMyRequest = findViewById<RecyclerView>(R.id.rvMyRequest)
        rvMyRequest.layoutManager = LinearLayoutManager(this)
        // The "-" default is sent as it is when no room was stored.
        val roomNumber = getSharedPreferences("goMyRequest", Context.MODE_PRIVATE).getString("roomNumber", "-")
        val body = sessionBody(this, JSONObject().put("roomNumber", roomNumber))
        GlobalScope.launch(Dispatchers.IO) {
            // userToken is read on the IO thread inside the call. request gives null on a timeout
            // or failure.
            val reply = request { getMyRequest(userToken(this@MyRequestActivity), body) }
            withContext(Dispatchers.Main) {
                // orEmpty turns a null reply or payload into an empty list, which falls into the
                // no-data branch.
                val listRequest = ArrayList(reply?.payload.orEmpty())
                // A status other than "000" shows no data even when a payload came back.
                if (reply?.status?.statusCode != "000" || listRequest.isEmpty()) {
                    findViewById<View>(R.id.llNoData).visibility = View.VISIBLE
                } else {
                    // The adapter itself opens DetailRequestActivity on a tap.
                    rvMyRequest.adapter = ListItemFoodMyRequestAdapter(listRequest)
                }
            }
        }
    }
}

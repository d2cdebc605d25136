/*
 * Shows the hotel's phone number and dials it on tap. onCreate builds a session body with the
 * hotelId from "detailHotelService" and runs callWithUs on an IO coroutine. The main-thread
 * callback then fills both numberCall and the text view.
 */
package com.garlevio.mrahotel.ui.trips.service.callus

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.ui.trips.service.callWithUs
import com.garlevio.mrahotel.ui.trips.service.sessionBody
import com.garlevio.mrahotel.ui.trips.service.userToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/** The phone number of the hotel in "detailHotelService"; a tap on it opens the dialler with it. */
class CallUsActivity : AppCompatActivity() {
    /**
     * Starts empty, so a tap before the reply arrives opens the dialler with no number.
     */
    var numberCall: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_call_us)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            super.onBackPressed()
        }
        val txtNumberCall = findViewById<TextView>(R.id.txtNumberCall)
        txtNumberCall.setOnClickListener {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$numberCall")))
        }
        val hotelId = getSharedPreferences("detailHotelService", Context.MODE_PRIVATE).getString("hotelId", "-")
        val body = sessionBody(this, JSONObject().put("hotelId", hotelId))
        GlobalScope.launch(Dispatchers.IO) {
            // callWithUs runs this on the main thread, and only when the status is "000".
            // Otherwise the text keeps its layout value.
            callWithUs(userToken(this@CallUsActivity), body) {
                numberCall = it
                txtNumberCall.text = it
            }
        }
    }
}

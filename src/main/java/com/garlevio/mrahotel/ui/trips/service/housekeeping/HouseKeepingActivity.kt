package com.garlevio.mrahotel.ui.trips.service.housekeeping

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.mrahotel.R

/**
 * Lets the guest pick a quantity of one housekeeping item, saves it with the hotel details under
 * "housekeeping", then opens the review screen.
 */
class HouseKeepingActivity : AppCompatActivity() {

    private lateinit var btnSubmitHK : TextView
    private lateinit var btnPlusItem1HK : RelativeLayout
    private lateinit var btnPlusItem1Active : RelativeLayout
    private lateinit var iconPlusItem1 : RelativeLayout
    private lateinit var btnMinusItem1: RelativeLayout

    private lateinit var txtQtyItem1 : TextView

    var qtyItem1 : Int = 0

    var hotelId : String? = ""
    var apiKeyHotel : String? = ""
    var hotelName : String? = ""
    var accessTokenHotel : String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_house_keeping)
        val backBtn = findViewById<ImageView>(R.id.btnBackHouseKeeping)
        backBtn.setOnClickListener {
            super.onBackPressed()
        }
        // Hotel details come from "hotelDescChat", and any missing key falls back to "-".
        val sharedPref = getSharedPreferences("hotelDescChat",Context.MODE_PRIVATE)
        hotelId = sharedPref.getString("hotelId","-")
        hotelName = sharedPref.getString("hotelName","-")
        apiKeyHotel = sharedPref.getString("apiKeyHotel","-")
        accessTokenHotel = sharedPref.getString("accessToken","-")

        btnSubmitHK = findViewById(R.id.btnSubmitHK)
        btnSubmitHK.setOnClickListener {
            // A zero quantity never reaches the review screen; the warning dialog is shown
            // instead.
            if (qtyItem1 == 0){
                dialogError("Please select an item first")
            }else{
                val housekeeping = getSharedPreferences("housekeeping",Context.MODE_PRIVATE).edit()
                housekeeping.putString("hotelId",hotelId)
                housekeeping.putString("hotelName",hotelName)
                housekeeping.putString("apiKeyHotel",apiKeyHotel)
                housekeeping.putString("accessToken",accessTokenHotel)
                housekeeping.putString("qtyItem1",qtyItem1.toString())
                // commit writes synchronously, so the review screen's init reads these values when
                // it starts.
                housekeeping.commit()

                // Clearing "chatOrder" drops fields from an earlier order. The review screen
                // writes nameItem1 and qtyItem1 only for a nonzero quantity, so a stale value
                // could otherwise remain.
                val chatOrder = getSharedPreferences("chatOrder",Context.MODE_PRIVATE).edit()
                chatOrder.clear()
                chatOrder.commit()
                goToReview()
            }
        }
        init()
    }

    fun init(){
        btnPlusItem1HK = findViewById(R.id.btnPlusItem1HK)
        btnPlusItem1Active = findViewById(R.id.btnPlusItem1Active)
        iconPlusItem1 = findViewById(R.id.iconPlusItem1)
        btnMinusItem1 = findViewById(R.id.btnMinusItem1)
        txtQtyItem1 = findViewById(R.id.txtQtyItem1)

        val sharedMobileConfig = getSharedPreferences("mobileConfig",Context.MODE_PRIVATE)
        val colorPrimary = sharedMobileConfig.getString("colorPrimary","FF40C4FF")

        // "FF40C4FF" is the default, so recolouring happens only when a different colour was
        // saved. The stored value has no '#', which is added before parsing.
        if (colorPrimary != "FF40C4FF"){
            btnPlusItem1HK.setBackgroundColor(Color.parseColor("#$colorPrimary"))
            btnSubmitHK.setTextColor(Color.parseColor("#$colorPrimary"))
        }

        // The first tap takes the quantity from 0 to 1 and swaps the plain plus button for the
        // active counter.
        btnPlusItem1HK.setOnClickListener {
            qtyItem1++
            btnPlusItem1HK.visibility = View.INVISIBLE
            btnPlusItem1Active.visibility = View.VISIBLE

            txtQtyItem1.text = qtyItem1.toString()
        }
        iconPlusItem1.setOnClickListener {
            qtyItem1++
            txtQtyItem1.text = qtyItem1.toString()
        }

        btnMinusItem1.setOnClickListener {
            qtyItem1--
            txtQtyItem1.text = qtyItem1.toString()

            // Back at zero, the counter is hidden and the plain plus button shows again, matching
            // the first-tap state.
            if (qtyItem1 == 0){
                btnPlusItem1Active.visibility = View.INVISIBLE
                btnPlusItem1HK.visibility = View.VISIBLE
            }
        }
    }

    fun goToReview(){
        val intent = Intent(this, ReviewHouseKeepingActivity::class.java)
        startActivity(intent)
    }

    fun dialogError(msg : String){
        val builder : AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialog, which ->
            dialog.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }
}

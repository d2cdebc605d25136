package com.garlevio.mrahotel.ui.trips.service.housekeeping

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.ui.chat.socketIO.ChatSocketIOActivity

/**
 * Shows the quantity saved by HouseKeepingActivity and, on submit, copies the order into
 * "chatOrder" for ChatSocketIOActivity.
 */
class ReviewHouseKeepingActivity : AppCompatActivity() {

    var hotelId: String? = ""
    var hotelName : String? = ""
    var apiKeyHotel : String? = ""
    var accessTokenHotel: String? = ""

    var qtyItem1 :Int = 0

    private lateinit var btnSubmitReviewHK: TextView
    private lateinit var qtyHK1: TextView
    private lateinit var txtNameHK: TextView
    private lateinit var txtCommentsChat: EditText
    private lateinit var itemHK1: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_review_house_keeping)
        val backBtn = findViewById<ImageView>(R.id.btnBackReviewHK)
        btnSubmitReviewHK = findViewById(R.id.btnSubmitReviewHK)
        backBtn.setOnClickListener {
            super.onBackPressed()
        }

        val sharedMobileConfig = getSharedPreferences("mobileConfig",Context.MODE_PRIVATE)
        val colorPrimary = sharedMobileConfig.getString("colorPrimary","FF40C4FF")

        if (colorPrimary != "FF40C4FF"){
            btnSubmitReviewHK.setTextColor(Color.parseColor("#$colorPrimary"))
        }

        btnSubmitReviewHK.setOnClickListener {
            goToChat()
        }
        init()
    }

    /**
     * Saves the quantity back under "housekeeping" before returning to the selection screen.
     */
    override fun onBackPressed() {
        val housekeeping = getSharedPreferences("housekeeping", Context.MODE_PRIVATE).edit()
        housekeeping.putString("qtyItem1",qtyItem1.toString())
        housekeeping.commit()

        super.onBackPressed()
    }
    fun init(){
        val sharedPref = getSharedPreferences("housekeeping",Context.MODE_PRIVATE)
        // The quantity is stored as text, for example "3", and is parsed back to the Int 3.
        qtyItem1 = sharedPref.getString("qtyItem1"," ").toString().toInt()
        hotelId = sharedPref.getString("hotelId","-")
        hotelName = sharedPref.getString("hotelName","-")
        apiKeyHotel = sharedPref.getString("apiKeyHotel","-")
        accessTokenHotel = sharedPref.getString("accessToken","-")

        qtyHK1 = findViewById(R.id.qtyHK1)
        itemHK1 = findViewById(R.id.itemHK1)

        txtNameHK = findViewById(R.id.txtNameHK)
        txtCommentsChat = findViewById(R.id.txtCommentsChat)

        // A zero quantity hides the item row.
        if (qtyItem1 == 0){
            itemHK1.visibility = View.GONE
        }

        qtyHK1.text = "Qty : $qtyItem1"
    }

    fun goToChat(){
        val intent = Intent(this, ChatSocketIOActivity::class.java)
        val chatOrder = getSharedPreferences("chatOrder",Context.MODE_PRIVATE).edit()
        // Keys such as "kategori" must match what the chat screen reads, so they are written
        // exactly as shown.
        chatOrder.putString("kategori","House Keeping")
        chatOrder.putString("hotelId",hotelId)
        chatOrder.putString("hotelName",hotelName)
        chatOrder.putString("apiKeyHotel",apiKeyHotel)
        chatOrder.putString("accessToken",accessTokenHotel)
        // Item keys are written only for a nonzero quantity, so a zero order carries no item name
        // or quantity.
        if (qtyItem1 != 0){
            chatOrder.putString("nameItem1",txtNameHK.text.toString())
        }
        if (qtyItem1 != 0){
            chatOrder.putString("qtyItem1",qtyItem1.toString())
        }

        chatOrder.putString("comment",txtCommentsChat.text.toString())

        // commit finishes before startActivity, so the chat screen sees the complete order.
        chatOrder.commit()
        startActivity(intent)
    }
}

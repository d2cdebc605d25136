/*
 * Rebuilds the order from the draft store named by the "store" extra. init reads the hotel details
 * and category, then walks qtyItem1, qtyItem2 and so on until a key is missing, inflating one row
 * per item and hiding rows whose quantity is 0. nameItems and qtyItems share indices with the
 * store keys minus one. Back writes the quantities into the draft again. Submit copies the hotel
 * details, category, comment text and every nonzero item into "chatOrder", keeping the original
 * key numbers, then starts the chat screen.
 */
package com.garlevio.mrahotel.ui.trips.service.housekeeping

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.ui.chat.socketIO.ChatSocketIOActivity

/**
 * Shows the quantities saved by HouseKeepingActivity (or the bath, bedding or towel screen) in the
 * draft store named by the "store" extra and, on submit, copies the order into "chatOrder" for
 * ChatSocketIOActivity.
 */
class ReviewHouseKeepingActivity : AppCompatActivity() {

    var hotelId: String? = ""
    var hotelName : String? = ""
    var apiKeyHotel : String? = ""
    var accessTokenHotel: String? = ""

    var kategori : String? = ""
    /**
     * Read from the intent on each access; falls back to "housekeeping" when the extra is absent.
     */
    private val store get() = intent.getStringExtra("store") ?: "housekeeping"

    /** Item names and quantities, as nameItem1, qtyItem1 and so on in the store. */
    var nameItems = ArrayList<String>()
    var qtyItems = ArrayList<Int>()

    private lateinit var btnSubmitReviewHK: TextView
    private lateinit var txtCommentsChat: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_review_house_keeping)
        val backBtn = findViewById<ImageView>(R.id.btnBackReviewHK)
        btnSubmitReviewHK = findViewById(R.id.btnSubmitReviewHK)
        backBtn.setOnClickListener {
            // Inside the lambda, super refers to AppCompatActivity, so this button skips the
            // override below and leaves without rewriting the draft.
            super.onBackPressed()
        }

        val sharedMobileConfig = getSharedPreferences("mobileConfig",Context.MODE_PRIVATE)
        val colorPrimary = sharedMobileConfig.getString("colorPrimary","FF40C4FF")

        // Same default check as the selection screen: only a non-default color is parsed and
        // applied.
        if (colorPrimary != "FF40C4FF"){
            btnSubmitReviewHK.setTextColor(Color.parseColor("#$colorPrimary"))
        }

        btnSubmitReviewHK.setOnClickListener {
            goToChat()
        }
        init()
    }

    /**
     * Saves the quantities back under the draft store before returning to the selection screen.
     */
    override fun onBackPressed() {
        val housekeeping = getSharedPreferences(store, Context.MODE_PRIVATE).edit()
        // Uses the same 1-based numbering init read the keys with.
        qtyItems.forEachIndexed { i, qty -> housekeeping.putString("qtyItem${i + 1}",qty.toString()) }
        housekeeping.commit()

        super.onBackPressed()
    }
    fun init(){
        val sharedPref = getSharedPreferences(store,Context.MODE_PRIVATE)
        kategori = sharedPref.getString("kategori","House Keeping")
        findViewById<TextView>(R.id.txtTitleReviewHK).text = kategori
        hotelId = sharedPref.getString("hotelId","-")
        hotelName = sharedPref.getString("hotelName","-")
        apiKeyHotel = sharedPref.getString("apiKeyHotel","-")
        accessTokenHotel = sharedPref.getString("accessToken","-")

        txtCommentsChat = findViewById(R.id.txtCommentsChat)
        val llItems = findViewById<LinearLayout>(R.id.llItemsReviewHK)
        var n = 1
        // Stops at the first missing key, so qtyItem1 to qtyItem4 give four rows.
        while (sharedPref.contains("qtyItem$n")) {
            // The selection screen wrote these values with Int.toString, so toInt parses them
            // back.
            val qtyItem = sharedPref.getString("qtyItem$n"," ").toString().toInt()
            nameItems.add(sharedPref.getString("nameItem$n","").toString())
            qtyItems.add(qtyItem)
            val itemHK = layoutInflater.inflate(R.layout.item_review_house_keeping, llItems, false)
            itemHK.findViewById<TextView>(R.id.txtNameHK).text = nameItems.last()
            llItems.addView(itemHK)

            // Zero rows stay in the lists and the layout, only hidden, so list index i still
            // matches key number i+1.
            if (qtyItem == 0){
                itemHK.visibility = View.GONE
            }

            itemHK.findViewById<TextView>(R.id.qtyHK1).text = "Qty : $qtyItem"
            n++
        }
    }

    fun goToChat(){
        val intent = Intent(this, ChatSocketIOActivity::class.java)
        val chatOrder = getSharedPreferences("chatOrder",Context.MODE_PRIVATE).edit()
        chatOrder.putString("kategori",kategori)
        chatOrder.putString("hotelId",hotelId)
        chatOrder.putString("hotelName",hotelName)
        chatOrder.putString("apiKeyHotel",apiKeyHotel)
        chatOrder.putString("accessToken",accessTokenHotel)
        // Only nonzero items are written, under their original numbers, so the keys can have gaps:
        // counts [2, 0, 1] give only nameItem1/qtyItem1 and nameItem3/qtyItem3.
        qtyItems.forEachIndexed { i, qtyItem ->
            if (qtyItem != 0){
                chatOrder.putString("nameItem${i + 1}",nameItems[i])
            }
            if (qtyItem != 0){
                chatOrder.putString("qtyItem${i + 1}",qtyItem.toString())
            }
        }

        // Free text from the comments field, saved even when empty.
        chatOrder.putString("comment",txtCommentsChat.text.toString())

        // The order is written synchronously before ChatSocketIOActivity starts.
        chatOrder.commit()
        startActivity(intent)
    }
}

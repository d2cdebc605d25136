/*
 * Builds one counter row per entry of the items string array and keeps each count in qtyItems. On
 * submit it writes the hotel details read from "hotelDescChat", the category, and every item name
 * and count into the preferences named by store, then opens ReviewHouseKeepingActivity. onCreate
 * binds btnSubmitHK before calling init because initItem recolors that button, and the lateinit
 * would throw if it were still unset. Submitting also empties "chatOrder", so only what the review
 * screen writes next reaches the chat screen.
 */
package com.garlevio.mrahotel.ui.trips.service.housekeeping

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.mrahotel.R

/**
 * Lets the guest pick a quantity of each housekeeping item, saves them with the hotel details under
 * "housekeeping", then opens the review screen. The bath, bedding and towel screens are this
 * screen with their own store, category and items.
 */
open class HouseKeepingActivity : AppCompatActivity() {
    /**
     * Name of the preferences file holding the draft; it is passed to the review screen as the
     * "store" extra, so both screens read and write the same file.
     */
    open val store = "housekeeping"
    /**
     * Shown as the screen title and saved under "kategori", which the review screen uses as its
     * own title.
     */
    open val kategori = "House Keeping"
    /**
     * String array whose length fixes how many rows and counters exist; entry i is saved as
     * nameItem(i+1).
     */
    open val items = R.array.housekeeping_items

    private lateinit var btnSubmitHK : TextView

    /** The quantity of each item, in the order of items. */
    lateinit var qtyItems : IntArray

    /**
     * Filled from "hotelDescChat" in onCreate, defaulting to "-" for any missing key, and copied
     * unchanged into the draft.
     */
    var hotelId : String? = ""
    var apiKeyHotel : String? = ""
    var hotelName : String? = ""
    var accessTokenHotel : String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_house_keeping)
        findViewById<TextView>(R.id.txtTitleHK).text = kategori
        val backBtn = findViewById<ImageView>(R.id.btnBackHouseKeeping)
        backBtn.setOnClickListener {
            super.onBackPressed()
        }
        val sharedPref = getSharedPreferences("hotelDescChat",Context.MODE_PRIVATE)
        hotelId = sharedPref.getString("hotelId","-")
        hotelName = sharedPref.getString("hotelName","-")
        apiKeyHotel = sharedPref.getString("apiKeyHotel","-")
        accessTokenHotel = sharedPref.getString("accessToken","-")

        btnSubmitHK = findViewById(R.id.btnSubmitHK)
        btnSubmitHK.setOnClickListener {
            // qtyItems is created in init, which runs at the end of onCreate, so it exists before
            // this listener can fire; a sum of 0 means every counter is at zero.
            if (qtyItems.sum() == 0){
                dialogError("Please select an item first")
            }else{
                // Keys are numbered from 1: three items give nameItem1 to nameItem3 and qtyItem1
                // to qtyItem3, which the review screen reads until a qtyItem key is missing.
                val housekeeping = getSharedPreferences(store,Context.MODE_PRIVATE).edit()
                housekeeping.putString("hotelId",hotelId)
                housekeeping.putString("hotelName",hotelName)
                housekeeping.putString("apiKeyHotel",apiKeyHotel)
                housekeeping.putString("accessToken",accessTokenHotel)
                housekeeping.putString("kategori",kategori)
                resources.getStringArray(items).forEachIndexed { i, name ->
                    housekeeping.putString("nameItem${i + 1}",name)
                    housekeeping.putString("qtyItem${i + 1}",qtyItems[i].toString())
                }
                // commit() writes synchronously before the review screen is started.
                housekeeping.commit()

                val chatOrder = getSharedPreferences("chatOrder",Context.MODE_PRIVATE).edit()
                chatOrder.clear()
                chatOrder.commit()
                goToReview()
            }
        }
        // Runs after btnSubmitHK is bound, because initItem sets that button's text color.
        init()
    }

    fun init(){
        val names = resources.getStringArray(items)
        // One counter per name, each starting at 0.
        qtyItems = IntArray(names.size)
        val llItems = findViewById<LinearLayout>(R.id.llItemsHK)
        names.forEachIndexed { i, name ->
            val row = layoutInflater.inflate(R.layout.item_house_keeping, llItems, false)
            row.findViewById<TextView>(R.id.txtNameItem).text = name
            llItems.addView(row)
            // Each row's listeners capture its index i, tying the row to qtyItems[i].
            initItem(row, i)
        }
    }

    /** Binds the plus/minus counter of item i, laid out in row. */
    fun initItem(row: View, i: Int){
        // Every row inflates the same layout, so these IDs are looked up within this row only.
        val btnPlusItem1HK = row.findViewById<RelativeLayout>(R.id.btnPlusItem1HK)
        val btnPlusItem1Active = row.findViewById<RelativeLayout>(R.id.btnPlusItem1Active)
        val iconPlusItem1 = row.findViewById<RelativeLayout>(R.id.iconPlusItem1)
        val btnMinusItem1 = row.findViewById<RelativeLayout>(R.id.btnMinusItem1)
        val txtQtyItem1 = row.findViewById<TextView>(R.id.txtQtyItem1)

        val sharedMobileConfig = getSharedPreferences("mobileConfig",Context.MODE_PRIVATE)
        val colorPrimary = sharedMobileConfig.getString("colorPrimary","FF40C4FF")

        // "FF40C4FF" is the default and leaves the layout colors as they are; any other value is
        // parsed as "#AARRGGBB", so "FF0000FF" gives opaque blue.
        if (colorPrimary != "FF40C4FF"){
            btnPlusItem1HK.setBackgroundColor(Color.parseColor("#$colorPrimary"))
            btnSubmitHK.setTextColor(Color.parseColor("#$colorPrimary"))
        }

        // First tap takes the count from 0 to 1 and swaps the plain plus button for the active
        // control.
        btnPlusItem1HK.setOnClickListener {
            qtyItems[i]++
            btnPlusItem1HK.visibility = View.INVISIBLE
            btnPlusItem1Active.visibility = View.VISIBLE

            txtQtyItem1.text = qtyItems[i].toString()
        }
        // Further taps on the active control's icon only raise the count and leave visibility as
        // it is.
        iconPlusItem1.setOnClickListener {
            qtyItems[i]++
            txtQtyItem1.text = qtyItems[i].toString()
        }

        btnMinusItem1.setOnClickListener {
            qtyItems[i]--
            txtQtyItem1.text = qtyItems[i].toString()

            // Going from 1 to 0 swaps the controls back, so the plain plus button shows again.
            if (qtyItems[i] == 0){
                btnPlusItem1Active.visibility = View.INVISIBLE
                btnPlusItem1HK.visibility = View.VISIBLE
            }
        }
    }

    fun goToReview(){
        // The "store" extra tells the review screen which preferences file holds this draft.
        val intent = Intent(this, ReviewHouseKeepingActivity::class.java).putExtra("store", store)
        startActivity(intent)
    }

    fun dialogError(msg : String){
        val builder : AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        // The only button just closes the dialog and leaves the counts as they are.
        builder.setPositiveButton("OK") { dialog, which ->
            dialog.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }
}

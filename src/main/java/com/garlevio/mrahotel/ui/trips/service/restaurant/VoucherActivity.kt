/*
 * Loads the hotel's vouchers, lists them as text rows and records the one tapped for the order
 * screen. getVoucher posts the session and hotelId on an IO coroutine and hands the payload to
 * onGetDataVoucher on the main thread, which fills listVoucher and the ListView from it. A tap
 * indexes listVoucher by position, so the rows and the list must stay in the same order.
 * useVoucher then writes the discount into "detailVoucherResto" and closes the screen.
 */
package com.garlevio.mrahotel.ui.trips.service.restaurant

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.model.room.PayloadVoucherResponse
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Lists the hotel's food vouchers. The one picked is stored in "detailVoucherResto" for
 * DetailOrderRestaurantActivity, which wrote the order's subtotal there under "total".
 */
class VoucherActivity : AppCompatActivity() {

    val api = ApiFactory.apiService
    /**
     * Holds the vouchers in row order. Only onGetDataVoucher changes it, and taps read from it.
     */
    private val listVoucher = ArrayList<PayloadVoucherResponse>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.title = "Voucher"
        setContentView(R.layout.activity_voucher)

        // No adapter is set until the data arrives, so there are no rows to tap before then. Rows
        // are built from listVoucher, so position always fits it.
        findViewById<ListView>(R.id.lvVoucher).setOnItemClickListener { _, _, position, _ ->
            useVoucher(listVoucher[position])
        }
        getVoucher()
    }

    fun getVoucher() {
        val userLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val sessionJson = JSONObject()
        sessionJson.put("userId", userLogin.getString("userId", " "))
        sessionJson.put("timestamp", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC).format(Instant.now()))
        val payloadJson = JSONObject()
        payloadJson.put("hotelId", getSharedPreferences("detailHotelService", Context.MODE_PRIVATE).getString("hotelId", "-"))

        val jsonObject = JSONObject()
        jsonObject.put("session", sessionJson)
        jsonObject.put("payload", payloadJson)
        // The JSON is {"session":{userId,timestamp},"payload":{hotelId}}, with the timestamp taken
        // in UTC at call time.
        val requestBody = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
        val accessToken = userLogin.getString("accessToken", " ").toString()

        GlobalScope.launch(Dispatchers.IO) {
            try {
                // In this call the body comes before the token.
                val responseBody = api.getVoucherResto(requestBody, accessToken)
                val data = responseBody.body()?.payload
                // Both outcomes reach the UI through a child coroutine on the main thread.
                launch(Dispatchers.Main) {
                    // Failure here means a status other than "000" or a null payload. An empty
                    // payload still goes to onGetDataVoucher, which then shows txtNoVoucher.
                    if (responseBody.body()?.status?.statusCode == "000" && data != null) {
                        onGetDataVoucher(data)
                    } else {
                        dialogError("Failed to get voucher. Please try again")
                    }
                }
            } catch (e: Exception) {
                Log.d("TAG", "ERROR getVoucherResto: ${e.message}")
                launch(Dispatchers.Main) {
                    dialogError("Sorry, internal error. Please report to our partner")
                }
            }
        }
    }

    /**
     * Each row reads like "Lunch deal (FOOD10) 10%" or "Lunch deal (FOOD20K) Rp 20000".
     */
    fun onGetDataVoucher(data: List<PayloadVoucherResponse>) {
        // Cleared first so that a second load replaces the rows instead of adding to them.
        listVoucher.clear()
        listVoucher.addAll(data)
        val rows = listVoucher.map {
            if (it.jenisHarga == "%") "${it.judulPromo} (${it.id}) ${it.harga}%"
            else "${it.judulPromo} (${it.id}) ${it.jenisHarga} ${it.harga}"
        }
        findViewById<ListView>(R.id.lvVoucher).adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
        findViewById<TextView>(R.id.txtNoVoucher).visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * totalDiskon is the discount in whole units: a percentage of the stored total, truncated
     * (10% of 50005 is 5000), or the amount itself. nominalDiskon is the voucher's face value.
     */
    fun useVoucher(voucher: PayloadVoucherResponse) {
        val detailVoucherResto = getSharedPreferences("detailVoucherResto", Context.MODE_PRIVATE)
        // A missing total reads as 0, so a percentage voucher then gives a discount of 0.
        val total = detailVoucherResto.getString("total", "0")!!.toInt()
        val nominal = voucher.harga ?: 0
        // A flat voucher with harga 20000 gives totalDiskon 20000 whatever the total is. A null
        // harga gives 0 in either case.
        val totalDiskon = if (voucher.jenisHarga == "%") (total * nominal / 100.0).toInt() else nominal

        val editor = detailVoucherResto.edit()
        editor.putString("voucherCode", voucher.id)
        editor.putString("totalDiskon", totalDiskon.toString())
        editor.putString("nominalDiskon", nominal.toString())
        editor.putString("tipeDiskon", voucher.jenisHarga)
        // commit writes synchronously, so the values are stored before finish returns to the
        // previous screen.
        editor.commit()
        finish()
    }

    fun dialogError(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
        builder.setMessage(msg)
        builder.show()
    }
}

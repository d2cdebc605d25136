/*
 * Shows a list of promotions fetched from a hotel API and opens a detail screen for the one
 * tapped. onCreate reads an API key from the "Promotion" shared preferences, sets up the
 * RecyclerView and calls getDataPromotion. getDataPromotion posts a JSON session body on an IO
 * coroutine and hands the payload to onGetDataPromotion on the main thread. That method either
 * shows the no-data view or fills the adapter. A tap writes the chosen item's fields to the
 * "detailPromotion" preferences before DetailPromotionActivity is started.
 */
package com.garlevio.mrahotel.ui.account.promotion

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.data.api.ApiService
import com.garlevio.mrahotel.model.room.AccomodationResponse
import com.garlevio.mrahotel.model.room.PayloadVoucherResponse
import com.garlevio.mrahotel.ui.adapter.ListPromotionAdapter
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.android.synthetic.main.activity_promotion.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

class PromotionActivity : AppCompatActivity() {
    val api: ApiService = ApiFactory.getApiService()
    /**
     * This is the list handed to the adapter. It is cleared and refilled on each non-empty result
     * rather than replaced.
     */
    private var listPromotion: ArrayList<PayloadVoucherResponse> = arrayListOf()
    private var dataPromotion: List<PayloadVoucherResponse>? = null
    private var dialog: AlertDialog? = null

    private lateinit var llNoData: LinearLayout

    /**
     * onCreate overwrites this from the "Promotion" preferences and falls back to this same
     * default when no "apiKey" is stored.
     */
    var apiKeyHotel: String? = "YOUR_API_KEY"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_promotion)

        llNoData      = findViewById(R.id.llNoData)
        val btnBack = findViewById<ImageView>(R.id.btnBackPromotion)
        btnBack.setOnClickListener {
            super.onBackPressed()
        }

        val promotionData = getSharedPreferences("Promotion", Context.MODE_PRIVATE)
        // This must run before getDataPromotion, because the request sends apiKeyHotel as its
        // first argument.
        apiKeyHotel = promotionData.getString("apiKey", "YOUR_API_KEY")

        rvPromotion.setHasFixedSize(true)
        rvPromotion.layoutManager = LinearLayoutManager(this)
        getDataPromotion()
    }

    fun getDataPromotion() {
        // The time is formatted in UTC with 24-hour HH, so 2:05:09 pm UTC ends in "14:05:09".
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        val timestamp = formatter.format(Instant.now())

        val sessionParam = JSONObject()
        sessionParam.put("userId", "-")
        sessionParam.put("timestamp", timestamp)

        val bodyParams = JSONObject()
        // The body sent is {"session":{"userId":"-","timestamp":"..."}}.
        bodyParams.put("session", sessionParam)

        val bodyJson = bodyParams.toString()
        val body = bodyJson.toRequestBody("application/json".toMediaTypeOrNull())

        // This stays null if the call throws or the timeout expires. The main-thread block then
        // reads a null status code and does nothing.
        var result: Response<AccomodationResponse>? = null
        GlobalScope.launch(Dispatchers.IO) {
            // 100000 ms is 100 seconds. On timeout the block yields null and execution still
            // continues to the main-thread step.
            withTimeoutOrNull(100000) {
                try {
                    result = api.loadPromotion(apiKeyHotel.toString(), body)

                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch getDataPromotion: " + e.message)
                }

            }
            // onGetDataPromotion touches views, so it has to run on the main thread.
            withContext(Dispatchers.Main) {
                var status_code = result?.body()?.status?.statusCode?.toString()
                Log.e("TAG", "Status Code : " + status_code)
                // Only a status code equal to the string "000" leads to the payload. Any other
                // code, a null body or a null payload leaves the screen unchanged, with llNoData
                // untouched.
                if (status_code == "000") {
                    var data = result?.body()?.payload
                    if (data != null) {
                        onGetDataPromotion(data)
                    }
                }
            }
        }
    }

    fun onGetDataPromotion(data: List<PayloadVoucherResponse>) {
        // An empty payload shows llNoData but leaves any earlier adapter and the visibility of
        // rvPromotion as they were.
        if(data.isEmpty()) {
            llNoData.visibility = View.VISIBLE
        } else {
            dataPromotion = data

            listPromotion.clear()

            dataPromotion?.let {
                listPromotion.addAll(it)
            }

            // Each non-empty result builds a fresh adapter and click callback over the same
            // listPromotion instance.
            val promotionAdapter = ListPromotionAdapter(listPromotion)
            rvPromotion.adapter = promotionAdapter

            promotionAdapter.setOnItemClickCallback(object : ListPromotionAdapter.OnItemClickCallback {
                override fun onItemClicked(data: PayloadVoucherResponse?) {
                    if (data != null) {
                        val detailPromotion = getSharedPreferences("detailPromotion",Context.MODE_PRIVATE).edit()
                        detailPromotion.putString("idPromotion", data.id)
                        detailPromotion.putString("judulPromotion", data.judulPromo)
                        detailPromotion.putString("gambarPromotion", data.gbrPromo)
                        detailPromotion.putString("tglMulaiPromo", data.tglMulaiPromo)
                        detailPromotion.putString("tglAkhirPromo", data.tglAkhirPromo)
                        detailPromotion.putString("deskripsiPromo", data.deskripsiPromo)
                        // commit() writes synchronously, so the values are stored before
                        // goToDetail starts the next activity.
                        detailPromotion.commit()
                        goToDetail()
                    }
                }
            })

            llNoData.visibility = View.GONE
            rvPromotion.visibility     = View.VISIBLE
        }
    }

    fun goToDetail() {
        startActivity(Intent(this, DetailPromotionActivity::class.java))
    }

    /**
     * This builds a titled dialog whose single OK button only dismisses it. dialogError builds the
     * same dialog under a different title.
     */
    fun dialogSuccess(msg : String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Success")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialog, which ->
            dialog.dismiss()
        }

        builder.setMessage(msg)
        builder.show()

    }

    fun dialogError(msg : String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialog, which ->
            dialog.dismiss()
        }

        builder.setMessage(msg)
        builder.show()

    }

}

/*
 * Shows one promotion's title, period, description and image, all read from the private
 * "detailPromotion" preferences file, which must be filled before this activity opens. onCreate
 * sets the layout and then calls init, which binds the views and fills them; any missing key shows
 * "-". When the activity is finishing, onDestroy clears the whole file.
 */
package com.garlevio.mrahotel.ui.account.promotion

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.garlevio.mrahotel.R

class DetailPromotionActivity : AppCompatActivity() {
    private lateinit var txtJudul : TextView
    private lateinit var txtPeriode : TextView
    private lateinit var txtDescription : TextView
    private lateinit var gambarPromotion : ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_detail_promotion)

        init()
    }

    /**
     * Must run after setContentView, because findViewById searches the layout already set; the
     * lateinit fields throw if read before this.
     */
    fun init(){
        txtJudul = findViewById(R.id.txtJudul)
        txtPeriode = findViewById(R.id.txtPeriode)
        txtDescription = findViewById(R.id.txtDescription)
        gambarPromotion = findViewById(R.id.gambarPromotion)

        val btnBack = findViewById<ImageView>(R.id.btnBackPromotion)
        btnBack.setOnClickListener {
            super.onBackPressed()
        }

        val detailPromotion = getSharedPreferences("detailPromotion", Context.MODE_PRIVATE)
        txtJudul.text = detailPromotion.getString("judulPromotion", "-")
        // Joins the start and end values with " sd ", so stored values A and B display as "A sd
        // B".
        txtPeriode.text = "${detailPromotion.getString("tglMulaiPromo", "-")} sd ${detailPromotion.getString("tglAkhirPromo", "-")}"
        txtDescription.text = detailPromotion.getString("deskripsiPromo", "-")

        // The image address is read here; the file is cleared only when this screen closes.
        Glide
            .with(applicationContext)
            .load(detailPromotion.getString("gambarPromotion", "-"))
            .fitCenter()
            .into(gambarPromotion)
    }

    override fun onDestroy() {
        // The detail data is only meant to be shown once; a rotation shows it again.
        if (isFinishing) removeDataDetail()
        super.onDestroy()
    }

    fun removeDataDetail(){
        val detailPromotion = getSharedPreferences("detailPromotion", Context.MODE_PRIVATE)
        val editor = detailPromotion.edit()
        editor.clear()
        // commit writes synchronously, so the file is already empty when onDestroy returns.
        editor.commit()
    }
}

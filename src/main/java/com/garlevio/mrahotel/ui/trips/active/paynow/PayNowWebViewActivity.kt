package com.garlevio.mrahotel.ui.trips.active.paynow

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.mrahotel.MainActivity
import com.garlevio.mrahotel.R

class PayNowWebViewActivity : AppCompatActivity() {
    private lateinit var wvPayment: WebView
    private lateinit var btnBack: ImageView
    private var progressDialog: ProgressDialog? = null
    private lateinit var btnBackHome: Button
    var urlBNI = "http://203.0.113.10/payment/paymentinstruction?method=bniva&lang=en"
    var urlBankTransfer = "http://203.0.113.10/payment/paymentinstruction?method=banktransfer&lang=en"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_pay_now_web_view)
        init()
    }

    fun init() {
        val context: Context = this
        progressDialog = ProgressDialog(context)
        btnBack = findViewById(R.id.btnBack)
        wvPayment = findViewById(R.id.wvPayment)
        btnBack.setOnClickListener { super.onBackPressed() }
        wvPayment.settings.javaScriptEnabled = true
        wvPayment.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && view != null) {
                    view.loadUrl(url)
                }
                return true
            }
        }
        val sharedPreferences = getSharedPreferences("payNow", 0)
        urlBNI = sharedPreferences.getString("urlPayNow", "http://203.0.113.10/payment/paymentinstruction?method=bniva&lang=en").toString()
        wvPayment.loadUrl(urlBNI)
        wvPayment.addJavascriptInterface(com.garlevio.mrahotel.ui.book.room.payment.WebAppInterface(context), "DipMobile")
        val countDownTimer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                loadingOn()
            }

            override fun onFinish() {
                loadingOff()
            }
        }
        countDownTimer.start()
    }

    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this).setTitle("Confirmation").setIcon(R.mipmap.ic_dip)
                .setMessage("Are you sure want to back to the menu?").setCancelable(false)
        builder.setPositiveButton("Ok") { _, _ ->
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = 268468224
            startActivity(intent)
        }
        builder.setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
        builder.create().show()
    }

    fun goToHome() {
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = 268468224
        startActivity(intent)
    }

    fun loadingOn() {
        val progressDialog = this.progressDialog
        progressDialog?.setMessage("Waiting for Payment Instruction...")
        val progressDialog2 = this.progressDialog
        progressDialog2?.show()
    }

    fun loadingOff() {
        val progressDialog = this.progressDialog
        progressDialog?.dismiss()
    }

}

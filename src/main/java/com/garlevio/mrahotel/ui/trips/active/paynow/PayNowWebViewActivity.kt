/*
 * Shows a payment page in a WebView. The page's URL is read from the "urlPayNow" entry of the
 * "payNow" preferences, and the bniva payment URL is used when that entry is missing. A JavaScript
 * bridge named DipMobile is attached to the view, and each page start switches it on or off
 * depending on the page's origin. A five-second countdown keeps a progress dialog up, and the
 * dialog closes when the countdown ends or the activity is destroyed. The system back action asks
 * for confirmation before the task is cleared back to MainActivity.
 */
package com.garlevio.mrahotel.ui.trips.active.paynow

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.mrahotel.MainActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.ui.book.room.payment.PaymentRoomActivity
import com.garlevio.mrahotel.data.api.ServerConfig

class PayNowWebViewActivity : AppCompatActivity() {
    private lateinit var wvPayment: WebView
    private lateinit var btnBack: ImageView
    private var progressDialog: ProgressDialog? = null
    private var countDownTimer: CountDownTimer? = null
    private lateinit var btnBackHome: Button
    var urlBNI = ServerConfig.paymentUrl("bniva")
    var urlBankTransfer = ServerConfig.paymentUrl("banktransfer")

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
        // Calling super here runs the base back handling and skips the confirmation dialog in this
        // class's onBackPressed.
        btnBack.setOnClickListener { super.onBackPressed() }
        wvPayment.settings.javaScriptEnabled = true
        val webAppInterface = com.garlevio.mrahotel.ui.book.room.payment.WebAppInterface(context)
        wvPayment.webViewClient = object : WebViewClient() {
            // Every link opens inside this same WebView; returning true tells the WebView that the
            // app has handled the navigation itself.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && view != null) {
                    view.loadUrl(url)
                }
                return true
            }

            // The bridge is on only while the page shares scheme, host and port with the payment URL.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // urlBNI is read when each page starts, so the comparison uses the stored URL
                // assigned in init rather than the default.
                webAppInterface.bridgeEnabled = PaymentRoomActivity.isPaymentOrigin(Uri.parse(url ?: ""), Uri.parse(urlBNI))
                super.onPageStarted(view, url, favicon)
            }
        }
        val sharedPreferences = getSharedPreferences("payNow", Context.MODE_PRIVATE)
        // A saved URL takes priority over the default bniva URL.
        urlBNI = sharedPreferences.getString("urlPayNow", ServerConfig.paymentUrl("bniva")).toString()
        wvPayment.loadUrl(urlBNI)
        wvPayment.addJavascriptInterface(webAppInterface, "DipMobile")
        // onTick fires about once a second for five seconds, and each tick calls loadingOn again;
        // onFinish then dismisses the dialog.
        countDownTimer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                loadingOn()
            }

            override fun onFinish() {
                loadingOff()
            }
        }
        countDownTimer?.start()
    }

    /** The loading timer and its dialog end with the screen. */
    override fun onDestroy() {
        // The timer is cancelled first so that no later tick can show the dialog again after it
        // has been dismissed.
        countDownTimer?.cancel()
        loadingOff()
        super.onDestroy()
    }

    /**
     * The base method is never called, so the back action alone never closes this screen. The
     * dialog cannot be cancelled by tapping outside it.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this).setTitle("Confirmation").setIcon(R.mipmap.ic_dip)
                .setMessage("Are you sure want to back to the menu?").setCancelable(false)
        builder.setPositiveButton("Ok") { _, _ ->
            val intent = Intent(this, MainActivity::class.java)
            // NEW_TASK together with CLEAR_TASK empties the current task, so MainActivity becomes
            // its only activity and back cannot return to the payment page.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
        builder.setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
        builder.create().show()
    }

    fun goToHome() {
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * progressDialog is created in init, so calling this or loadingOff before init has no effect.
     */
    fun loadingOn() {
        progressDialog?.setMessage("Waiting for Payment Instruction...")
        progressDialog?.show()
    }

    fun loadingOff() {
        progressDialog?.dismiss()
    }

}

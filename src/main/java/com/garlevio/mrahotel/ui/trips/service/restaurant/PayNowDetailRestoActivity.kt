/*
 * Shows a payment page in a WebView, loading a URL saved under the webView key of the paynowDetail
 * preferences. init wires the buttons, keeps every link navigation inside the WebView, and
 * attaches a WebAppInterface as DipMobile, whose bridge is switched at each page start. Leaving
 * opens MainActivity on a new, cleared task. The home button does this directly, and system back
 * does it after a confirmation dialog. loadingOn and loadingOff drive a ProgressDialog that init
 * creates.
 */
package com.garlevio.mrahotel.ui.trips.service.restaurant

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.mrahotel.MainActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.ui.book.room.payment.PaymentRoomActivity
import com.garlevio.mrahotel.ui.book.room.payment.WebAppInterface

class PayNowDetailRestoActivity : AppCompatActivity() {

    private lateinit var btnBack : ImageView
    private lateinit var btnBackHome : Button
    private lateinit var wvPayment : WebView
    /**
     * This is the payment page address read in init, and onPageStarted compares each loaded page
     * against it.
     */
    var url: String = ""
    private var progressDialog : ProgressDialog? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the current theme gives this activity no action bar.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_pay_now_detail_resto)
        init()
    }

    fun init(){
        url = getSharedPreferences("paynowDetail",Context.MODE_PRIVATE).getString("webView","").toString()
        progressDialog = ProgressDialog(this)

        btnBack = findViewById(R.id.btnBack)
        wvPayment = findViewById(R.id.wvPayment)
        btnBackHome = findViewById(R.id.btnBackHome)

        btnBack.setOnClickListener {
            // This calls the base onBackPressed directly, so the back arrow closes the screen
            // without the confirmation dialog of the override below.
            super.onBackPressed()
        }
        wvPayment.settings.javaScriptEnabled = true
        val webAppInterface = WebAppInterface(this)
        wvPayment.webViewClient = object : WebViewClient() {
            // Every link is loaded in this same WebView, whatever its host, and returning true
            // stops the default handling.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && view != null)
                    view.loadUrl(url)
                return true
            }

            // The bridge is on only while the page shares scheme, host and port with the payment URL.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                webAppInterface.bridgeEnabled = PaymentRoomActivity.isPaymentOrigin(Uri.parse(url ?: ""), Uri.parse(this@PayNowDetailRestoActivity.url))
                super.onPageStarted(view, url, favicon)
            }
        }

        if (url != null)
            wvPayment.loadUrl(url)

        // Page scripts reach the interface under the name DipMobile, and the bridgeEnabled flag
        // set in onPageStarted decides whether each page may use it.
        wvPayment.addJavascriptInterface(webAppInterface, "DipMobile")
        btnBackHome.visibility = View.VISIBLE
        btnBackHome.setOnClickListener {
            goToHome()
        }
    }

    /**
     * System back asks for confirmation. Ok restarts MainActivity on a cleared task, and Cancel
     * only closes the dialog.
     */
    override fun onBackPressed() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Confirmation")
            .setIcon(R.mipmap.ic_dip)
            .setMessage("Are you sure want to back to the menu?")
            .setCancelable(false)
            .setPositiveButton("Ok") { _, _ ->
                val intent = Intent(this, MainActivity::class.java)
                // NEW_TASK with CLEAR_TASK removes every activity in the task, this screen
                // included, before MainActivity starts.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
            .setNegativeButton("Cancel", DialogCancelClickListener)
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    fun goToHome(){
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    fun loadingOn(){
        // The safe calls do nothing if init has not yet created the dialog.
        progressDialog?.setMessage("Waiting for Payment Instruction...")
        progressDialog?.show()
    }

    fun loadingOff(){
        progressDialog?.dismiss()
    }
}

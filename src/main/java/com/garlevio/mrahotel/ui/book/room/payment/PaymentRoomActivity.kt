/*
 * Shows the payment page stored under urlPayment in the "room" preferences inside a WebView, and
 * exposes a WebAppInterface to its scripts as DipMobile. The bridge is enabled only while the
 * current page shares the payment URL's origin. Every navigation stays inside the WebView. The
 * back key asks for confirmation, and both that dialog and the home button restart MainActivity as
 * a fresh task. On Android M and later it also requests external storage read and write
 * permissions.
 */
package com.garlevio.mrahotel.ui.book.room.payment

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.mrahotel.MainActivity
import com.garlevio.mrahotel.R

class PaymentRoomActivity : AppCompatActivity() {

    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        this.setContentView(R.layout.activity_payment_room)
        progressDialog = ProgressDialog(this)
        val btnBack = findViewById<Button>(R.id.btnBackHome)
        val btnBackPayment = findViewById<ImageView>(R.id.btnBackPayment)

        btnBackPayment.setOnClickListener {
            super.onBackPressed()
        }

        val getUrlPayment = getSharedPreferences("room", Context.MODE_PRIVATE)
        // The default is a single space rather than null, so the null check before loadUrl passes
        // even when nothing was stored.
        val urlPayment = getUrlPayment.getString("urlPayment", " ")
        val myWebView = findViewById<WebView>(R.id.wvPayment)
        val settings = myWebView.settings
        settings.javaScriptEnabled = true
        // Parsed once. Each page start is compared against it by isPaymentOrigin.
        val paymentUri = urlPayment?.let { Uri.parse(it) }
        val webAppInterface = WebAppInterface(this)

        myWebView.webViewClient = object : WebViewClient() {
            // Returning true after loading the URL into the same view keeps every link inside this
            // WebView instead of handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null) {
                    view?.loadUrl(url)
                }
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Recomputed at every page start, so postMessage from a page on another origin is
                // ignored, and returning to the payment origin enables it again.
                webAppInterface.bridgeEnabled = url != null && isPaymentOrigin(Uri.parse(url), paymentUri)
                super.onPageStarted(view, url, favicon)
            }
        }


        if (urlPayment != null) {
            myWebView.loadUrl(urlPayment)
        }
        // Page scripts reach the bridge under this name, for example DipMobile.postMessage(json).
        myWebView.addJavascriptInterface(webAppInterface, "DipMobile")

        btnBack.visibility = (View.VISIBLE)

        btnBack.setOnClickListener { goToHome() }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )

            // One missing permission is enough to request the whole array once, and then onCreate
            // returns. Request code 100 reaches onRequestPermissionsResult, which only delegates
            // to the superclass.
            for (permission in permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissions, 100)
                    return
                }
            }
        }

    }

    companion object {
        /** Whether a page shares scheme, host and port with the payment URL: the bridge is on only then. */
        fun isPaymentOrigin(uri: Uri, paymentUri: Uri?): Boolean {
            if (paymentUri == null || paymentUri.host == null) return false
            return uri.scheme.equals(paymentUri.scheme, ignoreCase = true) &&
                    uri.host.equals(paymentUri.host, ignoreCase = true) &&
                    uri.port == paymentUri.port
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setTitle("Confirmation")
            .setIcon(R.mipmap.ic_dip)
            .setMessage("Are you sure want to back to the menu?")
            .setCancelable(false)
            .setPositiveButton("Ok") { _, _ ->
                val intent = Intent(this, MainActivity::class.java)
                // CLEAR_TASK with NEW_TASK drops this activity and the rest of its task, so back
                // from MainActivity cannot return to the payment page.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .show()

    }

    /**
     * Performs the same restart as the dialog's Ok button, without asking first.
     */
    fun goToHome() {
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK

        startActivity(intent)
    }

    /**
     * The ?. calls do nothing while the dialog created in onCreate is null.
     */
    fun loadingOn() {
        progressDialog?.setMessage("Waiting for Payment...")
        progressDialog?.show()
    }

    fun loadingOff() {
        progressDialog?.dismiss()
    }

}

/*
 * Verifies the OTP typed on this screen with loginOTP, fetching the profile as well through
 * signInWithProfile. It then stores both with storeLogin and leaves either for MainActivity or
 * back to RoomDetailActivity. The screen's background image and button colour come from the
 * "mobileConfig" preferences. The request runs through ApiRequests and is cancelled in onDestroy.
 */
package com.garlevio.mrahotel.ui.signin

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.garlevio.mrahotel.ApiRequests
import com.garlevio.mrahotel.BaseActivity
import com.garlevio.mrahotel.MainActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.failureMessage
import com.garlevio.mrahotel.jsonBody
import com.garlevio.mrahotel.signInWithProfile
import com.garlevio.mrahotel.ui.book.room.detail.RoomDetailActivity

/**
 * Signs in an account without a password: the OTP the server sent to the number or address that
 * SignInActivity stored under "signInOTP", then the same stored login as onLoginSuccess.
 */
class SignInVerifyOTPActivity : BaseActivity() {
    private val requests = ApiRequests()
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_sign_in_verify_otp)
        progressDialog = ProgressDialog(this)
        val emailOrTelp = getSharedPreferences("signInOTP", Context.MODE_PRIVATE).getString("emailOrTelp", "").toString()
        findViewById<TextView>(R.id.txtOTPSentTo).text = "Enter the OTP sent to $emailOrTelp"

        val mobileConfig = getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        val otpBg = mobileConfig.getString("otpBg", "-")
        // "-" is the stored marker for no background; any other value is handed to Glide as the
        // image to load.
        if (otpBg != "-") {
            Glide.with(this).load(otpBg).into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    findViewById<LinearLayout>(R.id.llVerifyOTP).background = resource
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        }
        val btnVerify = findViewById<Button>(R.id.btnVerify)
        val colorPrimary = mobileConfig.getString("colorPrimary", "FF40C4FF")
        // The stored value is a hex colour without "#", which is added before parsing. The default
        // value leaves the layout's own button colour.
        if (colorPrimary != "FF40C4FF") {
            btnVerify.setBackgroundColor(Color.parseColor("#$colorPrimary"))
        }
        btnVerify.setOnClickListener {
            val otp = findViewById<EditText>(R.id.txtOTP).text.toString()
            // An empty OTP is refused here, so verifyOTP is only called with some code.
            if (otp.isEmpty()) {
                dialogError("OTP is Empty")
            } else {
                verifyOTP(emailOrTelp, otp)
            }
        }
    }

    private fun verifyOTP(emailOrTelp: String, otp: String) {
        progressDialog?.setMessage("Validation...")
        progressDialog?.show()
        val body = jsonBody("emailOrTelp" to emailOrTelp, "otp" to otp)
        requests.launch({ ApiFactory.getApiService().signInWithProfile { loginOTP(body) } }) { reply ->
            progressDialog?.dismiss()
            val userLogin = reply?.first
            val profile = reply?.second
            // Either half missing means a failed sign-in: nothing is stored and the screen stays
            // open for another try.
            if (userLogin == null || profile == null) {
                dialogError(failureMessage(userLogin?.status))
                return@launch
            }
            // The login is stored before any navigation so that the next screen reads it.
            storeLogin(this, userLogin, profile)
            val isBooking = getSharedPreferences("authLoginBooking", Context.MODE_PRIVATE).getString("isBooking", " ")
            // " " is the default when no booking flow asked for the sign-in; any stored value
            // sends the user back to the room.
            if (isBooking == " ") {
                startActivity(Intent(this, MainActivity::class.java).apply {
                    // Clears the task so that pressing back in MainActivity cannot return to the
                    // sign-in screens.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                })
            } else {
                // Only RoomDetailActivity asks for a sign-in to go on with a booking; going back to
                // it closes the sign-in screens above it.
                startActivity(Intent(this, RoomDetailActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                })
            }
            // Ends this screen in both branches after the next one is started.
            finish()
        }
    }

    private fun dialogError(msg: String) {
        AlertDialog.Builder(this)
            .setTitle("Warning")
            .setIcon(R.mipmap.ic_dip)
            .setPositiveButton("OK") { _, _ -> }
            .setMessage(msg)
            .show()
    }

    override fun onDestroy() {
        requests.cancel()
        super.onDestroy()
    }
}

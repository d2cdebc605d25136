/*
 * Checks the OTP the guest types and, on success, signs the guest in. The phone number and biodata
 * come from the "modelBiodata" preferences. The button sends them with the OTP to verifyOTP, which
 * checks the OTP on an IO coroutine and then fetches the profile with the returned token.
 * onVerified stores the login and closes the screen only when both answers arrive; any other
 * outcome shows the invalid-OTP warning.
 */
package com.garlevio.mrahotel.ui.book.room.detail

import android.content.ContentValues
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garlevio.mrahotel.BaseActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.model.login.MyProfileResponse
import com.garlevio.mrahotel.model.login.UserLoginResponse
import com.garlevio.mrahotel.ui.signin.storeLogin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The booking guest who is not signed in confirms the phone number of "modelBiodata" with the OTP
 * the server sent. A correct OTP registers the guest, who is then signed in with the same
 * "userLogin" and "myProfile" keys as SignInActivity, and the screen returns to the booking.
 */
class VerifyOTPActivity : BaseActivity() {
    private val api = ApiFactory.apiService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_verify_otp)

        val biodata = getSharedPreferences("modelBiodata", Context.MODE_PRIVATE)
        // A missing phone number becomes an empty string, which is shown and sent as it is.
        val phoneNumber = biodata.getString("phoneNumber", "").toString()
        findViewById<TextView>(R.id.txtPhoneNumber).text = phoneNumber
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { onBackPressed() }

        findViewById<Button>(R.id.btnVerify).setOnClickListener {
            val otp = findViewById<EditText>(R.id.txtOTP).text.toString()
            // Only an empty field is refused here; the format and length of the OTP are left to
            // the server.
            if (otp.isEmpty()) {
                dialogError("OTP is Empty")
            } else {
                val json = JSONObject()
                // Biodata fields missing from the preferences are sent as empty strings.
                json.put("fullName", biodata.getString("fullName", ""))
                json.put("phoneNumber", phoneNumber)
                json.put("email", biodata.getString("email", ""))
                json.put("address", biodata.getString("address", ""))
                json.put("otp", otp)
                verifyOTP(json.toString())
            }
        }
    }

    private fun verifyOTP(json: String) {
        val body = json.toRequestBody("application/json".toMediaTypeOrNull())
        GlobalScope.launch(Dispatchers.IO) {
            var userLogin: UserLoginResponse? = null
            var profile: MyProfileResponse? = null
            // Both calls share one 100 s limit in milliseconds; on timeout, userLogin and profile
            // stay at whatever was set so far.
            withTimeoutOrNull(100000) {
                try {
                    userLogin = api.verifyOtpBooking(body).body()
                    // The profile is requested only when a token came back, sent as a Bearer
                    // header. An exception in either call skips the rest and leaves profile null.
                    userLogin?.accessToken?.let { profile = api.myProfile("Bearer $it").body() }
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch verifyOTP: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                // The results are copied into locals so the null checks can smart-cast them;
                // captured vars that are modified inside a lambda cannot be smart-cast.
                val login = userLogin
                val myProfile = profile
                if (login?.accessToken != null && myProfile != null) {
                    onVerified(login, myProfile)
                } else {
                    // A timeout, a network failure and a missing token or profile all end here
                    // with the same OTP message.
                    dialogError("Invalid OTP, please check again")
                }
            }
        }
    }

    private fun onVerified(userLogin: UserLoginResponse, myProfile: MyProfileResponse) {
        // storeLogin runs before finish, so the login is stored before the booking screen comes
        // back.
        storeLogin(this, userLogin, myProfile)
        finish()
    }

    private fun dialogError(msg: String) {
        AlertDialog.Builder(this)
            .setTitle("Warning")
            .setIcon(R.mipmap.ic_dip)
            .setMessage(msg)
            .setPositiveButton("OK", DialogErrorDismissListener)
            .show()
    }
}

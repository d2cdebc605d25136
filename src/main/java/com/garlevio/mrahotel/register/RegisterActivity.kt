/*
 * Hands each button press to a RegisterContract presenter, which answers through the View methods
 * here: goToOTP and goToCreateUser switch the visible panel, runTimerResendOTP locks the resend
 * link, and autoLogin stores the login and opens the main screen. The phone number field stays in
 * the layout while its panel is hidden, so each later step reads it again. Background images and
 * the button colour come from the "mobileConfig" preferences. The presenter is attached in
 * onCreate before any listener can fire, and it is detached in autoLogin and in onDestroy.
 */
package com.garlevio.mrahotel.register

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.garlevio.mrahotel.BaseActivity
import com.garlevio.mrahotel.MainActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.login.MyProfileResponse
import com.garlevio.mrahotel.model.login.UserLoginResponse
import com.garlevio.mrahotel.signin.SignInActivity
import com.garlevio.mrahotel.ui.register.RegisterContract
import com.garlevio.mrahotel.ui.register.RegisterPresenter
import com.garlevio.mrahotel.ui.signin.storeLogin
import com.google.android.material.snackbar.Snackbar

/** Registration in three panels: phone number, OTP, then name, e-mail and password. */
class RegisterActivity : BaseActivity(), RegisterContract.View {
    /**
     * Null before attachPresenter and after detachPresenter; every call uses ?., so a click at
     * those times does nothing.
     */
    private var mPresenter: RegisterContract.Presenter? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * Kept so that a new countdown or onDestroy can cancel the running one.
     */
    private var resendTimer: CountDownTimer? = null
    private lateinit var llPhoneNumber: LinearLayout
    private lateinit var llOTP: LinearLayout
    private lateinit var llCreateUser: LinearLayout
    private lateinit var txtResendOTP: TextView

    companion object {
        /**
         * Clears the task, so pressing back from registration does not return to earlier screens.
         */
        fun getLaunchIntent(from: Context) = Intent(from, RegisterActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the theme gives this activity no action bar.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_register)
        // Attached before the listeners below, which all call through mPresenter.
        attachPresenter(RegisterPresenter(this))
        progressDialog = ProgressDialog(this)
        llPhoneNumber = findViewById(R.id.llPhoneNumber)
        llOTP = findViewById(R.id.llOTP)
        llCreateUser = findViewById(R.id.llCreateUser)
        txtResendOTP = findViewById(R.id.txtResendOTP)

        val mobileConfig = getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        // The "-" default matches the check in loadBackground, so a missing key loads nothing.
        loadBackground(mobileConfig.getString("registerBg", "-"), llPhoneNumber)
        loadBackground(mobileConfig.getString("otpBg", "-"), llOTP)
        loadBackground(mobileConfig.getString("signupBgImg", "-"), llCreateUser)
        val colorPrimary = mobileConfig.getString("colorPrimary", "FF40C4FF")
        // Order matters: the listeners below pick the buttons by index 0, 1 and 2.
        val buttons = listOf<Button>(findViewById(R.id.btnRegister), findViewById(R.id.btnVerifyOTP), findViewById(R.id.btnCreateUser))
        // Only a stored value other than the default recolours the buttons; a stored value that is
        // not hex makes Color.parseColor throw.
        if (colorPrimary != "FF40C4FF") {
            buttons.forEach { it.setBackgroundColor(Color.parseColor("#$colorPrimary")) }
        }

        buttons[0].setOnClickListener {
            hideSoftKeyboard()
            mPresenter?.doRegisterPhoneNumber(getPhoneNumber())
        }
        buttons[1].setOnClickListener {
            hideSoftKeyboard()
            // The phone field keeps its text while its panel is GONE, so the number entered on the
            // first panel is still read here.
            mPresenter?.doVerifyOTP(getOTP(), getPhoneNumber())
        }
        buttons[2].setOnClickListener {
            mPresenter?.doCreateUser(getPhoneNumber(), getFullname(), getEmail(), getPassword(), getConfirmPassword())
        }
        // Reached only while the link is enabled; runTimerResendOTP disables it for 60 seconds.
        txtResendOTP.setOnClickListener { mPresenter?.resendOTP(getPhoneNumber()) }
        findViewById<TextView>(R.id.txtSignIn).setOnClickListener { goSignIn() }
    }

    /** Shows the hotel's image behind a panel once it has loaded; "-" means there is none. */
    private fun loadBackground(url: String?, panel: View) {
        if (url == "-") return
        // Glide.with(this) ties the load to this activity's lifecycle.
        Glide.with(this).load(url).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                panel.background = resource
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
    }

    /**
     * Exactly one of the three panels is visible after each call; a view that is none of them
     * hides all three.
     */
    private fun showPanel(panel: View) {
        listOf(llPhoneNumber, llOTP, llCreateUser).forEach {
            it.visibility = if (it == panel) View.VISIBLE else View.GONE
        }
    }

    override fun goToOTP() = showPanel(llOTP)

    override fun goToCreateUser() = showPanel(llCreateUser)

    override fun goSignIn() {
        startActivity(Intent(this, SignInActivity::class.java))
        finish()
    }

    /**
     * Stores the login first, then opens the main screen in a cleared task; the presenter is
     * detached before finish.
     */
    override fun autoLogin(userlogin: UserLoginResponse, profile: MyProfileResponse) {
        storeLogin(this, userlogin, profile)
        startActivity(Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
        detachPresenter()
        finish()
    }

    override fun runTimerResendOTP() {
        // Cancelling first keeps two countdowns from writing to the link at once.
        resendTimer?.cancel()
        txtResendOTP.isEnabled = false
        // Ticks once a second for 60 seconds; with 42,700 ms left the link reads "Resend OTP in
        // 42s", because the integer division drops the fraction.
        resendTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                txtResendOTP.text = "Resend OTP in ${millisUntilFinished / 1000}s"
            }

            override fun onFinish() {
                txtResendOTP.text = "Resend OTP"
                txtResendOTP.isEnabled = true
            }
        }.start()
    }

    override fun onBackPressed() {
        // From the OTP or create-user panel, back returns straight to the phone panel rather than
        // one step back.
        if (llPhoneNumber.visibility != View.VISIBLE) {
            showPanel(llPhoneNumber)
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Stops the countdown so that it no longer updates the link after the activity is gone.
        resendTimer?.cancel()
        detachPresenter()
        super.onDestroy()
    }

    /**
     * Each getter reads its field afresh on every call.
     */
    override fun getPhoneNumber() = findViewById<EditText>(R.id.txtInputPhoneNumber).text.toString()

    override fun getFullname() = findViewById<EditText>(R.id.txtInputFullname).text.toString()

    override fun getEmail() = findViewById<EditText>(R.id.txtInputEmail).text.toString()

    override fun getPassword() = findViewById<EditText>(R.id.txtPassword).text.toString()

    override fun getConfirmPassword() = findViewById<EditText>(R.id.txtConfirmPassword).text.toString()

    override fun getOTP() = findViewById<EditText>(R.id.txtOTP).text.toString()

    override fun hideSoftKeyboard() {
        // Does nothing when no view has focus.
        currentFocus?.let {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    override fun loadingOn() {
        // showProgress also calls this, so both show the same message.
        progressDialog?.setMessage("Validation...")
        progressDialog?.show()
    }

    override fun loadingOff() {
        progressDialog?.dismiss()
    }

    override fun showProgress() = loadingOn()

    override fun hideProgress() = loadingOff()

    override fun dialogSukses(msg: String) = showDialog("Success", msg)

    override fun dialogError(msg: String) = showDialog("Warning", msg)

    private fun showDialog(title: String, msg: String) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setIcon(R.mipmap.ic_dip)
            .setPositiveButton("OK") { _, _ -> }
            .setMessage(msg)
            .show()
    }

    override fun onError(msg: String) {
        // The TUTUP action's empty handler only closes the bar, since tapping a Snackbar action
        // dismisses it.
        Snackbar.make(findViewById(R.id.rlRegister), msg, Snackbar.LENGTH_SHORT).setAction("TUTUP") { }.show()
    }

    override fun attachPresenter(presenter: RegisterContract.Presenter) {
        mPresenter = presenter
    }

    override fun detachPresenter() {
        // A second call finds mPresenter null and does nothing, so autoLogin and onDestroy can
        // both call it.
        mPresenter?.onDestroy()
        mPresenter = null
    }
}

/*
 * Shows the profile values cached in the "myProfile" preferences, tints controls with the
 * "colorPrimary" value from "mobileConfig", and hands each edit button to its own click-listener
 * class. It also acts as the View for an UpdateProfileContract.Presenter, opening the dialogs for
 * email change, OTP entry and password reset, and saving returned values back to preferences. The
 * password reset runs in steps that share three fields. The first dialog sets
 * phoneNumberChangePassword and userId, openDialogVerifyOTP sets otp, and openDialogResetPassword
 * reads userId and otp, so it needs the earlier steps to have run first.
 */
package com.garlevio.mrahotel.ui.account.updateprofile

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.garlevio.mrahotel.BaseActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.PayloadResponse
import com.garlevio.mrahotel.model.SessionResponse
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

import java.util.Calendar

class UpdateProfileActivity : BaseActivity(), UpdateProfileContract.View {
    /**
     * Nullable because detachPresenter clears it. Every call uses ?., so clicks after detaching
     * send nothing.
     */
    var mPresenter: UpdateProfileContract.Presenter ?= null
    private var progressDialog : ProgressDialog? = null
    private lateinit var txtEdit1 : TextView
    private lateinit var txtEdit2 : TextView
    private lateinit var txtEdit3 : TextView
    private lateinit var txtEdit4: TextView
    private lateinit var txtEdit5: TextView
    private lateinit var txtEdit6: TextView
    private lateinit var txtEmail: TextView
    private lateinit var txtPhoneNumber : TextView
    /**
     * Captured once when the activity object is built. year, month and day keep that start date
     * and are not refreshed anywhere in this class.
     */
    private var c = Calendar.getInstance()
    var year = c.get(Calendar.YEAR)
    var month = c.get(Calendar.MONTH)
    var day = c.get(Calendar.DAY_OF_MONTH)

    /**
     * Empty until the first password dialog accepts non-empty input. showVerifyOTP sends it as the
     * payload phone number, and openDialogVerifyOTP passes it to verifyOTPResetPassword.
     */
    var phoneNumberChangePassword = ""
    /**
     * Written only in the first password dialog's click handler, where a local of the same name
     * shadows it. openDialogResetPassword sends it, so it stays "" if that dialog was never
     * confirmed.
     */
    var userId = ""
    /**
     * Filled by openDialogVerifyOTP and reused by openDialogResetPassword, so the code typed in
     * the OTP step is sent again with the new password.
     */
    var otp = ""

    /**
     * The presenter is attached before init(), so the listeners built there find mPresenter set
     * when clicked. supportActionBar!! throws if the theme provides no action bar.
     */
    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_update_profile)
        attachPresenter(UpdateProfilePresenter(this))
        init()
    }

    private fun init(){
        // Created here, so loadingOn and loadingOff, which use ?., do nothing if called before
        // init().
        progressDialog = ProgressDialog(this)
        //sharedPreference myProfile
        var sharedPrefMyProfile = this.getSharedPreferences("myProfile",Context.MODE_PRIVATE)
        // A missing key yields a single space, not "null". Only a stored literal "null" becomes
        // "It's empty" below, so a missing value shows as blank.
        var name = sharedPrefMyProfile.getString("name"," ")
        var email = sharedPrefMyProfile.getString("email"," ")
        var statusEmail = sharedPrefMyProfile.getString("statusEmail"," ")
        var phoneNumber = sharedPrefMyProfile.getString("phoneNumber"," ")
        var statusPhoneNumber = sharedPrefMyProfile.getString("statusPhoneNumber"," ")
        var address = sharedPrefMyProfile.getString("address"," ")
        var birthPlace = sharedPrefMyProfile.getString("birthdayPlace"," ")
        var birthDate = sharedPrefMyProfile.getString("birthdayDate"," ")
        //View & Button
        txtEdit1 = findViewById(R.id.txtEdit1)
        txtEdit2 = findViewById(R.id.txtEdit2)
        txtEdit3 = findViewById(R.id.txtEdit3)
        txtEdit4 = findViewById(R.id.txtEdit4)
        txtEdit5 = findViewById(R.id.txtEdit5)
        txtEdit6 = findViewById(R.id.txtEdit6)
        var viewName = findViewById<TextView>(R.id.txtName)
        txtEmail = findViewById<TextView>(R.id.txtEmail)
        txtPhoneNumber = findViewById<TextView>(R.id.txtPhoneNumber)
        var viewAddress = findViewById<TextView>(R.id.txtAddress)
        var viewBirthPlace = findViewById<TextView>(R.id.txtBirthPlace)
        var viewBirthDate = findViewById<TextView>(R.id.txtBirthDate)
        var btnBack = findViewById<ImageView>(R.id.btnBackUpdateProfile)
        var btnEditName = findViewById<RelativeLayout>(R.id.btnEditName)
        var btnEditEmail = findViewById<RelativeLayout>(R.id.btnEditEmail)
        var btnEditPhoneNumber = findViewById<RelativeLayout>(R.id.btnEditPhoneNumber)
        var btnEditAddress = findViewById<RelativeLayout>(R.id.btnEditAddress)
        var btnEditBirthPlace = findViewById<RelativeLayout>(R.id.btnEditBirthPlace)
        var btnEditBirthDate = findViewById<RelativeLayout>(R.id.btnEditBirthDate)
        var btnSave = findViewById<Button>(R.id.btnSave)
        var btnChangePassword = findViewById<Button>(R.id.btnChangePassword)
        //getColor
        var sharedPrefMobileConfig = getSharedPreferences("mobileConfig",Context.MODE_PRIVATE)
        // The value is an ARGB hex string without '#'. Recolouring happens only when it differs
        // from this default. For example, "FF0000FF" becomes "#FF0000FF", opaque blue. A malformed
        // value makes Color.parseColor throw IllegalArgumentException.
        var colorPrimary = sharedPrefMobileConfig.getString("colorPrimary","FF40C4FF")
        //setColor
        if(colorPrimary!="FF40C4FF"){
            btnSave.setBackgroundColor(Color.parseColor("#"+colorPrimary))
            txtEdit1.setTextColor(Color.parseColor("#"+colorPrimary))
            txtEdit2.setTextColor(Color.parseColor("#"+colorPrimary))
            txtEdit3.setTextColor(Color.parseColor("#"+colorPrimary))
            txtEdit4.setTextColor(Color.parseColor("#"+colorPrimary))
            txtEdit5.setTextColor(Color.parseColor("#"+colorPrimary))
            txtEdit6.setTextColor(Color.parseColor("#"+colorPrimary))
            btnChangePassword.setTextColor(Color.parseColor("#"+colorPrimary))

            // STROKE style paints only the rectangle's outline, 20 px wide, in the primary colour.
            // This replaces the button's whole background with a bordered box.
            var drawable = ShapeDrawable()
            drawable.shape = RectShape()
            drawable.paint.setColor(Color.parseColor("#"+colorPrimary))
            drawable.paint.strokeWidth = 20F
            drawable.paint.style = Paint.Style.STROKE
            btnChangePassword.background = drawable
        }
        //sharedPrefUpdatePassWord
        if(getSharedPreferences("updatePassword",Context.MODE_PRIVATE).getString("updateStatus","false") == "true"){
            var mDialogView = LayoutInflater.from(this).inflate(R.layout.change_password_dialog, null)
            var mBuilder = AlertDialog.Builder(this).setView(mDialogView).setTitle(R.string.TX_CHANGE_YOUR_PASSWORD)
            var mAlertDialog = mBuilder.show()

            // The button is looked up after show(), once the dialog's views exist. Before that,
            // findViewById on the dialog would give null and !! would throw.
            mAlertDialog.findViewById<Button>(R.id.btnVerify)!!.setOnClickListener {
                val sharedPrefUserLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                var accessToken = sharedPrefUserLogin.getString("accessToken", " ")
                var userId = sharedPrefUserLogin.getString("userId", " ")
                // Copies the local value into the activity field so openDialogResetPassword can
                // read it later. toString() turns a null result into the text "null".
                this.userId = userId.toString()
                val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                        .withZone(ZoneOffset.UTC)
                val timestamp = formatter.format(Instant.now())

                var txtEmailOrPhoneNumber = mDialogView.findViewById<EditText>(R.id.txtEmailOrPhoneNumber)
                // Empty input shows a warning and leaves the dialog open. Non-empty input is
                // remembered for later steps, sent to sendVerify, and the dialog closes.
                if(txtEmailOrPhoneNumber.text.toString().isNotEmpty()){
                    phoneNumberChangePassword = txtEmailOrPhoneNumber.text.toString()
                    mPresenter?.sendVerify(txtEmailOrPhoneNumber.text.toString())
                    mAlertDialog.dismiss()
                }else{
                    dialogError("Email Or Phone Number is Empty")
                }
            }
        }
        //setText
        if(name == "null")
            viewName.setText("It's empty")
        else
            viewName.setText(name)
        if(email == "null")
            txtEmail.setText("It's empty")
        else
            txtEmail.setText(email)
        if(phoneNumber == "null")
            txtPhoneNumber.setText("It's empty")
        else
            txtPhoneNumber.setText(phoneNumber)
        if(address == "null")
            viewAddress.setText("It's empty")
        else
            viewAddress.setText(address)
        if(birthPlace == "null")
            viewBirthPlace.setText("It's empty")
        else
            viewBirthPlace.setText(birthPlace)
        if(birthDate == "null")
            viewBirthDate.setText("It's empty")
        else
            viewBirthDate.setText(birthDate)

        btnBack.setOnClickListener {
            // Calls the superclass back handling directly, bypassing any onBackPressed override
            // this activity may have.
            super.onBackPressed()
        }

        // Each listener gets this activity, and most also get viewBirthDate and colorPrimary, so
        // they can call back into the activity and reuse the theme colour.
        btnSave.setOnClickListener(UpdateTimerClickListener(this))

        btnChangePassword.setOnClickListener(ChangePasswordClickListener(this,colorPrimary))

        btnEditBirthDate.setOnClickListener(BirthDateClickListener(this,viewBirthDate))

        btnEditName.setOnClickListener(EditNameClickListener(this,viewBirthDate,colorPrimary,viewName))

        btnEditEmail.setOnClickListener(PasswordDialogClickListener(this,viewBirthDate,colorPrimary))

        btnEditPhoneNumber.setOnClickListener(EditPhoneNumberClickListener(this,viewBirthDate,colorPrimary))

        btnEditAddress.setOnClickListener(EditAddressClickListener(this,viewBirthDate,colorPrimary,viewAddress))

        btnEditBirthPlace.setOnClickListener(BirthPlaceClickListener(this,viewBirthDate,colorPrimary,viewBirthPlace))
    }

    /**
     * Called by the presenter. It only changes the label; setLocalPhoneNumber is the method that
     * also saves to preferences.
     */
    override fun setPhoneNumberText(phoneNumber: String) {
        txtPhoneNumber.text = phoneNumber
    }

    override fun updateStatusPassword() {

    }

    /**
     * The payload combines the typed OTP with phoneNumberChangePassword. The session carries the
     * stored userId and a UTC timestamp.
     */
    override fun showVerifyOTP() {
        var mDialogView = LayoutInflater.from(this).inflate(R.layout.verify_otp_dialog, null)
        var mBuilder = AlertDialog.Builder(this).setView(mDialogView).setTitle(R.string.TX_VERIFY_OTP)
        var mAlertDialog = mBuilder.show()

        var sharedPrefMobileConfig = getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        var colorPrimary = sharedPrefMobileConfig.getString("colorPrimary", "FF40C4FF")
        if (colorPrimary != "FF40C4FF") {
            // Only the tint needs the button here; the click handler below fetches it again. Both
            // lookups happen after show() for the reason given in init.
            var btnVerify = mAlertDialog.findViewById<Button>(R.id.btnVerify)!!
            btnVerify.setBackgroundColor(Color.parseColor("#" + colorPrimary))
        }
        mAlertDialog.findViewById<Button>(R.id.btnVerify)!!.setOnClickListener {
            val sharedPrefUserLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
            var accessToken = sharedPrefUserLogin.getString("accessToken", " ")
            var userId = sharedPrefUserLogin.getString("userId", " ")
            // withZone is required because an Instant carries no zone, and formatting date fields
            // without one throws. Output is always UTC time in the form yyyy-MM-dd HH:mm:ss,
            // whatever the device time zone.
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                    .withZone(ZoneOffset.UTC)
            val timestamp = formatter.format(Instant.now())

            var txtOTP = mDialogView.findViewById<EditText>(R.id.txtOTP)
            var otp = txtOTP.text.toString()

            var sessionResponse = SessionResponse()
            sessionResponse.userId = userId
            sessionResponse.timestamp = timestamp

            var payload = PayloadResponse()
            payload.otp = otp
            payload.phoneNumber = phoneNumberChangePassword

            // accessToken comes from getString with a " " default. toString() changes a null
            // result into "null" before it is sent.
            mPresenter?.verifyOTP(payload, accessToken.toString(),sessionResponse)

            // The dialog closes whether or not an OTP was typed. Any empty-code handling is left
            // to the presenter.
            mAlertDialog.dismiss()
        }
    }

    /**
     * Builds a fresh bottom sheet on each call, so no state from an earlier edit carries over.
     */
    override fun showChangeEmail(){
        val dialog = BottomSheetDialog(
                this, R.style.BottomSheetDialogTheme
        )
        // The inflate root is a view searched for in the activity layout. If it is found, inflate
        // attaches to it and returns it instead of the new view, so the later lookups depend on
        // that result.
        val bottomSheetView: View = LayoutInflater.from(applicationContext)
                .inflate(
                        R.layout.layout_bottom_edit_email,
                        findViewById<LinearLayout>(R.id.bottomSheetEditPhoneNumber)
                )
        var sharedPrefMobileConfig = getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        var colorPrimary = sharedPrefMobileConfig.getString("colorPrimary", "FF40C4FF")
        if (colorPrimary != "FF40C4FF") {
            bottomSheetView.findViewById<Button>(R.id.btnSaveEmail)
                    .setBackgroundColor(Color.parseColor("#" + colorPrimary))
        }
        // Clears the input each time the sheet is built, so it opens empty.
        bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).setText("")
        bottomSheetView.findViewById<Button>(R.id.btnSaveEmail).setOnClickListener(){
            var txtInputEmail = bottomSheetView.findViewById<EditText>(R.id.txtInputEmail)

            // Only non-empty input is sent and closes the sheet. Empty input shows a warning and
            // keeps the sheet open for another try.
            if(txtInputEmail.text.toString().isNotEmpty()){
                val sharedPrefUserLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                var accessToken = sharedPrefUserLogin.getString("accessToken", " ")
                var userId = sharedPrefUserLogin.getString("userId", " ")
                val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                    .withZone(ZoneOffset.UTC)
                val timestamp = formatter.format(Instant.now())

                var sessionResponse = SessionResponse()
                sessionResponse.userId = userId
                sessionResponse.timestamp = timestamp

                var payload = PayloadResponse()
                // Reads the same field as txtInputEmail, so the text checked above is the text
                // sent.
                payload.email = bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).text.toString()

                mPresenter?.sendEmail(payload, accessToken.toString(), sessionResponse)

                dialog.dismiss()
            }else{
                dialogError("Email is Empty")
            }
        }

        dialog.setContentView(bottomSheetView)
        dialog.show()
    }

    /**
     * Uses a different layout and button id from showVerifyOTP. This OTP belongs to the password
     * reset and is kept in otp for the final step.
     */
    override fun openDialogVerifyOTP(){
        var mDialogView = LayoutInflater.from(this).inflate(R.layout.verify_otp_change_password_dialog, null)
        var mBuilder = AlertDialog.Builder(this).setView(mDialogView).setTitle(R.string.TX_VERIFY_OTP)
        var mAlertDialog = mBuilder.show()

        var sharedPrefMobileConfig = getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        var colorPrimary = sharedPrefMobileConfig.getString("colorPrimary", "FF40C4FF")
        if (colorPrimary != "FF40C4FF") {
            var btnVerify = mAlertDialog.findViewById<Button>(R.id.btnVerifyPassword)!!
            btnVerify.setBackgroundColor(Color.parseColor("#" + colorPrimary))
        }
        mAlertDialog.findViewById<Button>(R.id.btnVerifyPassword)!!.setOnClickListener {
            var txtOTPPassword = mDialogView.findViewById<EditText>(R.id.txtOTPPassword)
            var otpNumber = txtOTPPassword.text.toString()

            otp = otpNumber
            // Sends the remembered contact and the new code. The code is not checked for emptiness
            // here.
            mPresenter?.verifyOTPResetPassword(phoneNumberChangePassword,otp)
            mAlertDialog.dismiss()
        }
    }

    /**
     * Collects the new password twice and passes both to the presenter without comparing them
     * here. userId and otp come from the two earlier dialogs.
     */
    override fun openDialogResetPassword(){
        var mDialogView = LayoutInflater.from(this).inflate(R.layout.reset_password, null)
        var mBuilder = AlertDialog.Builder(this).setView(mDialogView)
            .setTitle(R.string.TX_CHANGE_PASSWORD)
        var mAlertDialog = mBuilder.show()

        var sharedPrefMobileConfig = getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        var colorPrimary = sharedPrefMobileConfig.getString("colorPrimary", "FF40C4FF")
        if (colorPrimary != "FF40C4FF") {
            var btnVerify = mAlertDialog.findViewById<Button>(R.id.btnVerify)!!
            btnVerify.setBackgroundColor(Color.parseColor("#" + colorPrimary))
        }
        mAlertDialog.findViewById<Button>(R.id.btnVerify)!!.setOnClickListener {
            var txtPassword = mDialogView.findViewById<EditText>(R.id.txtPassword)
            var password = txtPassword.text.toString()

            var txtConfirmPassword = mDialogView.findViewById<EditText>(R.id.txtConfirmPassword)
            var confirmPassword = txtConfirmPassword.text.toString()

            // If the earlier steps were skipped, userId and otp are still "" when sent.
            mPresenter?.resetPassword(userId, otp, password, confirmPassword)
            mAlertDialog.dismiss()
        }
    }

    /**
     * commit() writes synchronously before the label updates. A later read of "myProfile", such as
     * init() on recreate, therefore sees the new email.
     */
    override fun setLocalEmail(email: String){
        var sharedPrefMyProfile = getSharedPreferences("myProfile",Context.MODE_PRIVATE)
        var editor = sharedPrefMyProfile.edit()
        editor.putString("email",email)
        editor.commit()
        txtEmail.text = email
    }

    /**
     * Like setLocalEmail: saves the number under "phoneNumber" and then updates the on-screen
     * label.
     */
    override fun setLocalPhoneNumber(phoneNumber: String) {
        var sharedPrefMyProfile = getSharedPreferences("myProfile",Context.MODE_PRIVATE)
        var editor = sharedPrefMyProfile.edit()
        editor.putString("phoneNumber",phoneNumber)
        editor.commit()
        txtPhoneNumber.text = phoneNumber
    }

    /**
     * Writes the four profile keys in one commit, using the same key names init() reads
     * ("birthdayPlace", "birthdayDate"). It changes no views.
     */
    override fun setLocalName(name: String, address:String, birthPlace: String, birthDate: String){
        var sharedPrefMyProfile = getSharedPreferences("myProfile",Context.MODE_PRIVATE)
        var editor = sharedPrefMyProfile.edit()
        editor.putString("name",name)
        editor.putString("address",address)
        editor.putString("birthdayPlace",birthPlace)
        editor.putString("birthdayDate",birthDate)
        editor.commit()
    }

    /**
     * Builds a new dialog on every call, so repeated messages stack as separate dialogs.
     */
    override fun dialogSukses(msg: String) {
        var builder = AlertDialog.Builder(this)
        builder.setTitle("Success")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK", DialogSuksesListener)
        builder.setMessage(msg)
        builder.show()
    }

    /**
     * Used both for local empty-input checks and by the presenter. It differs from dialogSukses
     * only in title and button listener.
     */
    override fun dialogError(msg: String) {
        var builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK", DialogErrorListener)
        builder.setMessage(msg)
        builder.show()
    }

    override fun attachPresenter(presenter: UpdateProfileContract.Presenter) {
        this.mPresenter = presenter
    }

    /**
     * Lets the presenter release its resources before the reference is dropped. Afterwards every
     * mPresenter?. call is skipped.
     */
    override fun detachPresenter() {
        this.mPresenter?.onDestroy()
        this.mPresenter = null
    }

    /**
     * The message is set on every call, so it always reads "Updating..." whoever triggers it.
     */
    override fun loadingOn() {
        progressDialog?.setMessage("Updating...")
        progressDialog?.show()
    }

    override fun loadingOff() {
        progressDialog?.dismiss()
    }

    /**
     * showProgress and hideProgress delegate to the same single progressDialog. Nested calls are
     * not counted, so one hide closes it.
     */
    override fun showProgress() {
        loadingOn()
    }

    override fun hideProgress() {
        loadingOff()
    }

    override fun onError(msg: String) {
    }
}

/*
 * Signs a user in to the hotel app, either with a phone number or email plus a password through a
 * presenter, or with a Google or Facebook account whose email and name are posted straight to the
 * login API. The activity acts as SignInContract.View: click handlers read the input fields and
 * call the presenter, and the presenter drives the screen back through goToPassword, goVerifyOTP,
 * showVerifyOTP, showChangePassword, onLoginSuccess, onError and the dialog methods. Three panels
 * (sign-in, password, forgot password) share one screen, and only their visibility changes;
 * onBackPressed steps back to the sign-in panel. A successful login writes the tokens to the
 * "userLogin" preferences and the profile to "myProfile" before another activity starts. The
 * "authLoginBooking" preferences decide whether the user goes on to MainActivity or returns to the
 * screen below.
 */
package com.garlevio.mrahotel.signin

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.app.ProgressDialog

import androidx.appcompat.app.AlertDialog

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.garlevio.mrahotel.BaseActivity
import com.garlevio.mrahotel.MainActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.data.api.ApiService
import com.garlevio.mrahotel.model.login.MyProfileResponse
import com.garlevio.mrahotel.model.login.UserLoginResponse
import com.garlevio.mrahotel.register.RegisterActivity
import com.garlevio.mrahotel.ui.signin.SignInContract
import com.garlevio.mrahotel.ui.signin.SignInPresenter
import com.garlevio.mrahotel.ui.signin.SignInVerifyOTPActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.LoggingBehavior
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth

import java.util.Arrays

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response

class SignInActivity : BaseActivity(), SignInContract.View {
    private lateinit var googleSignInClient: GoogleSignInClient
    private lateinit var auth: FirebaseAuth
    /**
     * Request code for the Google sign-in intent. onActivityResult hands results with this code to
     * Google sign-in and passes every other code to the Facebook callback manager.
     */
    private var RC_SIGN_IN = 0
    /**
     * Created in init and fed from onActivityResult, which is what lets the Facebook LoginButton
     * callback fire after the Facebook login screen returns.
     */
    private lateinit var callbackManager: CallbackManager
    private lateinit var txtInputEmail : EditText
    private lateinit var rlSignIn: LinearLayout
    private lateinit var rlForgotPassword: RelativeLayout
    private lateinit var rlPassword: RelativeLayout
    private lateinit var btnSendForgotPassword : Button
    private lateinit var txtInputEmailFP : EditText
    private lateinit var swipeRefreshLogin : RelativeLayout
    /**
     * Set by attachPresenter and cleared by detachPresenter. Every call goes through ?., so a
     * click after detaching does nothing.
     */
    private var mPresenter: SignInContract.Presenter? = null
    private var progressDialog: ProgressDialog? = null
    private var dialog: AlertDialog? = null
    /**
     * Stays "" until the sign-in button sorts the input into "email" or "telp". The password
     * button passes this value on, so the sign-in button must run first.
     */
    private var loginTypeInput : String = ""
    val api : ApiService = ApiFactory.getApiService()
    /**
     * Holds the OTP typed in showVerifyOTP. showChangePassword sends it again with the new
     * password, so the verify dialog has to come before the change-password dialog.
     */
    var otpReset : String = ""

    companion object{
        /**
         * NEW_TASK together with CLEAR_TASK removes the current task and makes this activity its
         * root, so Back cannot return to a screen that was open before.
         */
        fun getLaunchIntent(from: Context) = Intent(from, SignInActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
    }

    /**
     * setContentView must run before init because init looks views up by id. signOut clears the
     * cached Google account, so the next sign-in intent lets the user choose an account again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! requires a theme that provides an action bar; with none it throws.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_sign_in)
        attachPresenter(SignInPresenter(this))
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail()
            .build()

        // Build a GoogleSignInClient with the options specified by gso.
        googleSignInClient = GoogleSignIn.getClient(this, gso)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS)
        auth = FirebaseAuth.getInstance()
        init()
        googleSignInClient.signOut()
    }

    /**
     * A Firebase user who is already signed in skips this screen and goes to RegisterActivity.
     * finish keeps the sign-in screen off the back stack.
     */
    public override fun onStart() {
        super.onStart()
        // Check if user is signed in (non-null) and update UI accordingly.
        val currentUser = auth.currentUser
        if (currentUser !== null) {
            startActivity(RegisterActivity.getLaunchIntent(this))
            finish()
        }
    }


    /**
     * Looks up the views and wires every listener. It reads mobileConfig for a banner and a
     * colour, and reads authLoginBooking for a pending booking.
     */
    private fun init() {
        progressDialog = ProgressDialog(this)
        val txtForgetPassword = findViewById<TextView>(R.id.txtForgetPassword)
        val txtForgetPassword2 = findViewById<TextView>(R.id.txtForgetPassword2)
        txtInputEmail = findViewById<EditText>(R.id.txtInputEmail)
        val txtPassword = findViewById(R.id.txtPassword) as TextView
        val txtBack = findViewById<RelativeLayout>(R.id.txtBack)
        val txtDontHaveAccount = findViewById<TextView>(R.id.txtDontHaveAccount)
        swipeRefreshLogin = findViewById<RelativeLayout>(R.id.swipeRefreshLogin)

        val displayMetrics =  DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        // "signInBanner" defaults to "-", which means no banner. Any other value is handed to
        // Glide as the image source.
        val mobileConfig : SharedPreferences = getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        val imageBanner = mobileConfig.getString("signInBanner","-")
        if(!imageBanner.equals("-")){
            Glide.with(this)
                .load(imageBanner)
                .into(object : CustomTarget<Drawable>() {
                    // The loaded image becomes the background of the root layout and makes it
                    // visible. If the load never succeeds, the layout keeps its XML visibility.
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        swipeRefreshLogin.setBackground(resource)
                        swipeRefreshLogin.visibility = View.VISIBLE
                    }
                    // Glide can recycle the drawable after this call, so the background switches
                    // to the bundled example_room image instead of keeping the cleared resource.
                    override fun onLoadCleared(placeholder: Drawable?) {
                        swipeRefreshLogin.setBackgroundResource(R.mipmap.example_room)
                    }
                })
        }

        val height = displayMetrics.heightPixels
        var width = displayMetrics.widthPixels
        Log.e("TAG", "WIDHT : "+width)


        rlSignIn = findViewById<LinearLayout>(R.id.rlSignIn)
        rlForgotPassword = findViewById<RelativeLayout>(R.id.rlForgotPassword)
        rlPassword = findViewById<RelativeLayout>(R.id.rlPassword)
        btnSendForgotPassword = findViewById<Button>(R.id.btnSendForgotPassword)
        txtInputEmailFP = findViewById<EditText>(R.id.txtInputEmailFP)


        // Both forgot-password links do the same thing: show the forgot-password panel and hide
        // the other two.
        txtForgetPassword.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                rlPassword.visibility = View.INVISIBLE
                rlSignIn.visibility = View.INVISIBLE
                rlForgotPassword.visibility = View.VISIBLE
            }
        })

        txtForgetPassword2.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                rlPassword.visibility = View.INVISIBLE
                rlSignIn.visibility = View.INVISIBLE
                rlForgotPassword.visibility = View.VISIBLE
            }
        })



        val loginGmail = findViewById<ImageButton>(R.id.loginGmail)
        loginGmail.setOnClickListener {
            Log.e("TAG", "TEST")
            signIn()
        }
        // Asks Facebook for the email and public_profile permissions. After a successful login, a
        // Graph "me" request limited to the fields name and email runs asynchronously.
        val loginButton = findViewById<View>(R.id.loginFb) as LoginButton
        callbackManager = CallbackManager.Factory.create();
        loginButton.setPermissions(Arrays.asList("email", "public_profile"))

        loginButton.registerCallback(callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    // A missing user object or field becomes an empty string through orEmpty, so
                    // postFacebook is called even when Facebook returns no email.
                    val request = GraphRequest.newMeRequest(loginResult.accessToken) { me, _ ->
                        postFacebook(me?.optString("email").orEmpty(), me?.optString("name").orEmpty())
                    }
                    request.parameters = Bundle().apply { putString("fields", "name,email") }
                    request.executeAsync()
                }
                // A cancel or an error is ignored, and the sign-in panel stays as it was.
                override fun onCancel() {
                }
                override fun onError(exception: FacebookException) {
                }
            })

        // The default " " (a single space) means no booking is pending. Any other isBooking value
        // shows the login prompt and fills the input with the stored phone number, which becomes "
        // " if none was stored.
        val authBooking : SharedPreferences = getSharedPreferences("authLoginBooking", Context.MODE_PRIVATE)
        val isBooking = authBooking.getString("isBooking", " ")
        val phoneNumber = authBooking.getString("phoneNumber", " ")
        if(isBooking != " "){
            dialogSukses("Please login first to continue your booking")
            txtInputEmail.setText(phoneNumber)

        }

        // Sends the identifier typed in the forgot-password field to the presenter. showVerifyOTP
        // later sends the same field again with the OTP.
        btnSendForgotPassword.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                mPresenter?.sendVerif(txtInputEmailFP.text.toString())
            }
        })


        txtBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        txtDontHaveAccount.setOnClickListener {
            goToRegister()
        }

        findViewById<Button>(R.id.btnSignIn).setOnClickListener { it ->
            hideSoftKeyboard()
            if(txtInputEmail.text.length != 0){
                if (Patterns.EMAIL_ADDRESS.matcher(txtInputEmail.text).matches()) {
                    loginTypeInput = "email"
                } else {
                    loginTypeInput = "telp"
                }
                mPresenter?.doLogin(getEmail())
            } else {
                Snackbar.make(it, "Phone Number or Email is empty", Snackbar.LENGTH_SHORT).show()
            }

        }

        // colorPrimary is stored as hex digits without "#". Any value other than the default
        // recolours the three buttons; for example, "FF112233" is parsed as "#FF112233".
        // Color.parseColor throws IllegalArgumentException if the stored text is not valid hex.
        val colorPrimary = mobileConfig.getString("colorPrimary","FF40C4FF")
        if(!colorPrimary.equals("FF40C4FF")){
            findViewById<Button>(R.id.btnSignIn).setBackgroundColor(Color.parseColor("#"+colorPrimary))
            findViewById<Button>(R.id.btnSendPassword).setBackgroundColor(Color.parseColor("#"+colorPrimary))
            btnSendForgotPassword.setBackgroundColor(Color.parseColor("#"+colorPrimary))
        }

        // An empty password only shows a Snackbar. Otherwise the identifier, the password and the
        // loginTypeInput from the last sign-in click go to doLoginPassword.
        findViewById<Button>(R.id.btnSendPassword).setOnClickListener { it ->
            hideSoftKeyboard()
            if(txtPassword.text.toString() != ""){
                mPresenter?.doLoginPassword(getEmail(), getPassword(), loginTypeInput)
            } else {
                Snackbar.make(it, "Password is empty", Snackbar.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * Opens the Google account chooser. The result comes back through onActivityResult with
     * RC_SIGN_IN.
     */
    private fun signIn() {
        val signInIntent = googleSignInClient.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    /**
     * Google results are parsed here. All other results must reach callbackManager, or the
     * Facebook LoginButton callback never runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        } else {
            Log.w("TAG", "Google sign in failed")
            callbackManager.onActivityResult(requestCode, resultCode, data)

        }
    }
    /**
     * getResult throws ApiException when sign-in failed or was cancelled; it is caught and nothing
     * is shown. postGoogle runs only when the account has both an email and a display name.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            account?.email?.let { email ->
                account.displayName?.let { name ->
                    postGoogle(email, name)
                }
            }
        } catch (e: ApiException) {

        }

    }

    /**
     * An informational dialog whose OK button only closes it. It is used for the pending-booking
     * prompt.
     */
    fun dialogSukses(msg: String) {
        val builder = AlertDialog.Builder(this)
            .setTitle("Login Authentication")
            .setIcon(R.mipmap.ic_dip)
            .setPositiveButton("OK") { _, _ ->
            }
            .setMessage(msg)
        builder.show()
    }

    /**
     * commit writes the identifier synchronously, so "emailOrTelp" in "signInOTP" is already
     * stored when SignInVerifyOTPActivity starts and reads it.
     */
    override fun goVerifyOTP() {
        var sharedPreferences = getSharedPreferences("signInOTP", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("emailOrTelp",getEmail())
        editor.commit()

        startActivity(Intent(this, SignInVerifyOTPActivity::class.java))
    }

    fun goToRegister(){
        startActivity(Intent(this, RegisterActivity::class.java))
    }

    /**
     * Reuses the single ProgressDialog created in init. Before init runs, the ?. makes this call
     * do nothing.
     */
    override fun loadingOn() {
        progressDialog?.setMessage("Validation...")
        progressDialog?.show()
    }

    override fun loadingOff() {
        progressDialog?.dismiss()
    }

    /**
     * Does nothing when no view has focus, because hiding the keyboard needs a window token.
     */
    override fun hideSoftKeyboard() {
        val view = this.currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * commit stores both preference files on disk before the next screen can read them. The
     * booking flag is read but left in place.
     */
    override fun onLoginSuccess(userLogin: UserLoginResponse, myProfile: MyProfileResponse) {
        var sharedPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        var sharedPreferencesProfile = getSharedPreferences("myProfile", Context.MODE_PRIVATE)

        val authLoginBooking : SharedPreferences = getSharedPreferences("authLoginBooking", Context.MODE_PRIVATE)
        val isBooking = authLoginBooking.getString("isBooking", " ")

        val editor = sharedPreferences.edit()
        editor.putString("userId",userLogin.userId)
        editor.putString("accessToken",userLogin.accessToken)
        editor.putString("expired",userLogin.expired)
        editor.commit()

        val editorProfile = sharedPreferencesProfile.edit()
        editorProfile.putString("userId",myProfile.userId)
        editorProfile.putString("name",myProfile.name)
        editorProfile.putString("email",myProfile.email)
        editorProfile.putString("statusEmail",myProfile.statusEmail)
        editorProfile.putString("phoneNumber",myProfile.phoneNumber)
        editorProfile.putString("statusPhoneNumber",myProfile.statusPhoneNumber)
        editorProfile.putString("address",myProfile.address)
        editorProfile.putString("birthdayPlace",myProfile.birthdayPlace)
        editorProfile.putString("birthdayDate",myProfile.birthdayDate)
        editorProfile.commit()

        // With isBooking at " ", the user starts fresh in MainActivity on a cleared task. With any
        // other value, such as "1", the user goes back to the booking screen below.
        if(isBooking == " "){
            startActivity(Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
            detachPresenter()
            finish()
        } else {
            // super.onBackPressed skips this class's own onBackPressed. Otherwise, with the
            // password panel still showing, Back would only swap panels instead of leaving the
            // screen.
            super.onBackPressed()
            detachPresenter()
            finish()
        }


    }

    override fun getEmail(): String {
        return txtInputEmail.text.toString()

    }

    /**
     * Looks the field up again on each call. It is the same txtPassword view that init checks for
     * emptiness.
     */
    override fun getPassword(): String {
        var txtInputPassword = findViewById<TextInputEditText>(R.id.txtPassword)
        return txtInputPassword.text.toString()
    }

    /**
     * Shows only the password panel and stores the typed identifier under "emailorPhone" in
     * "loginEmail".
     */
    override fun goToPassword() {
        rlPassword.visibility = View.VISIBLE
        rlSignIn.visibility = View.INVISIBLE
        rlForgotPassword.visibility = View.INVISIBLE
        var sharedPreferences = getSharedPreferences("loginEmail", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("emailorPhone",txtInputEmail.text.toString())
        editor.commit()
    }

    override fun goToSignIn() {
        rlPassword.visibility = View.INVISIBLE
        rlSignIn.visibility = View.VISIBLE
        rlForgotPassword.visibility = View.INVISIBLE
    }

    /**
     * The Snackbar is anchored to the root layout so it works from any panel. Its action has an
     * empty body, so tapping it only dismisses the Snackbar.
     */
    override fun onError(msg: String) {
        Snackbar.make(swipeRefreshLogin, msg, Snackbar.LENGTH_SHORT).setAction("TUTUP"){ }.show()
    }

    /**
     * From the password or forgot-password panel, Back returns to the sign-in panel. Only from the
     * sign-in panel does it leave the activity.
     */
    override fun onBackPressed() {
        if(rlForgotPassword.visibility == View.VISIBLE || rlPassword.visibility == View.VISIBLE){
            rlSignIn.visibility = View.VISIBLE
            rlForgotPassword.visibility = View.INVISIBLE
            rlPassword.visibility = View.INVISIBLE
        } else {
            super.onBackPressed()
        }
    }
    override fun attachPresenter(presenter: SignInContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * Clears mPresenter after onDestroy, so later clicks and callbacks no longer reach the
     * presenter.
     */
    override fun detachPresenter() {
        dialog?.dismiss()
        mPresenter?.onDestroy()
        mPresenter = null
    }

    override fun showProgress() {
        loadingOn()
    }

    override fun hideProgress() {
        loadingOff()
    }

    override fun dialogError(msg: String) {
        val builder = AlertDialog.Builder(this)
            .setTitle("Warning")
            .setIcon(R.mipmap.ic_dip)
            .setPositiveButton("OK") { _, _ ->
            }
            .setMessage(msg)
        builder.show()
    }

    override fun dialogSuccess(msg: String) {
        val builder = AlertDialog.Builder(this)
            .setTitle("Success")
            .setIcon(R.mipmap.ic_dip)
            .setPositiveButton("OK") { _, _ ->
            }
            .setMessage(msg)
        builder.show()
    }

    /**
     * The button is looked up after show() because the dialog's views only exist once it is shown;
     * the !! throws if the layout has no btnVerify. The OTP is paired with the forgot-password
     * identifier and kept in otpReset.
     */
    override fun showVerifyOTP() {
        var dialogView = LayoutInflater.from(this).inflate(R.layout.verify_otp_dialog, null)
        var alertDialog = AlertDialog
            .Builder(this)
            .setView(dialogView)
            .setTitle(R.string.TX_VERIFY_OTP)
            .show()

        val mobileConfig : SharedPreferences = getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        val colorPrimary = mobileConfig.getString("colorPrimary","FF40C4FF")
        if(!colorPrimary.equals("FF40C4FF")){
            alertDialog.findViewById<Button>(R.id.btnVerify)!!.setBackgroundColor(Color.parseColor("#"+colorPrimary))
        }

        alertDialog.findViewById<Button>(R.id.btnVerify)!!.setOnClickListener {
            var etOTP = dialogView.findViewById<EditText>(R.id.txtOTP)
            var otp = etOTP.text.toString()
            otpReset = otp
            mPresenter?.verifyOTP(txtInputEmailFP.text.toString(),otpReset)
            alertDialog.dismiss()
        }
    }

    /**
     * The reset_password layout reuses the id btnVerify for its submit button. Both passwords are
     * passed unchecked together with the OTP saved by showVerifyOTP, and the dialog closes
     * whatever the outcome.
     */
    override fun showChangePassword(userId : String) {
        var dialogView = LayoutInflater.from(this).inflate(R.layout.reset_password, null)
        var alertDialog = AlertDialog
            .Builder(this)
            .setView(dialogView)
            .setTitle(R.string.TX_CHANGE_PASSWORD)
            .show()
        val mobileConfig : SharedPreferences = getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        val colorPrimary = mobileConfig.getString("colorPrimary","FF40C4FF")
        if(!colorPrimary.equals("FF40C4FF")){
            alertDialog.findViewById<Button>(R.id.btnVerify)!!.setBackgroundColor(Color.parseColor("#"+colorPrimary))
        }

        alertDialog.findViewById<Button>(R.id.btnVerify)!!.setOnClickListener {
            var password = dialogView.findViewById<EditText>(R.id.txtPassword).text.toString()
            var confPassword = dialogView.findViewById<EditText>(R.id.txtConfirmPassword).text.toString()
            mPresenter?.resetPassword(userId, otpReset, password,confPassword)

            alertDialog.dismiss()
        }
    }


    /**
     * Posts {"validationFbFromFe":true,"email":...,"name":...} to the login endpoint on the IO
     * dispatcher. The profile is fetched with the returned token, and runOnUiThread moves the
     * result back to the UI thread, since views and dialogs cannot be touched from IO.
     */
    @Throws(JSONException::class)
    fun postFacebook(email :String, name : String){

        val jsonObject = JSONObject()
        jsonObject.put("validationFbFromFe", true)
        jsonObject.put("email", email)
        jsonObject.put("name", name)

        val json : String = jsonObject.toString()
        val body : RequestBody = json.toRequestBody("application/json".toMediaTypeOrNull())

        // Declared outside the coroutine so that both the IO code and the runOnUiThread block read
        // the same response.
        var response: Response<UserLoginResponse>? = null
        GlobalScope.launch(Dispatchers.IO){
            try {
                response = api.callUserLogin(body)!!
                // Get Profile: a suspending call, so it runs here on IO, not in runOnUiThread
                var profile = if (response!!.code() == 200) api.myProfile("Bearer " + response!!.body()?.accessToken).body() else null
                runOnUiThread {
                    // A profile field the server leaves out stays unset; a missing profile fails the sign-in.
                    if(response!!.code() == 200 && profile != null){
                        onLoginSuccessAPI(response?.body()!!, profile)
                    } else {
                        // The error body can only be read once
                        val errorBody = response!!.errorBody()?.string()
                        Log.e("TAG", errorBody.toString())

                        // A body that is not JSON, or has no error list, gets the connection error.
                        var responseApi = try { JSONObject(errorBody.orEmpty()) } catch (e: JSONException) { JSONObject() }
                        // For a body such as {"listErrorsDto":[{"message":"X"}]}, the dialog shows
                        // X. If the list or its first element is missing, the generic text
                        // appears; an element without "message" gives optString's empty string.
                        dialogError(responseApi.optJSONArray("listErrorsDto")?.optJSONObject(0)?.optString("message") ?: "Error External API, Please try again!")
                    }
                }
            } catch (e : Exception){
                runOnUiThread {
                    dialogError("Error External API, Please try again!")
                }
            }
        }
    }

    /**
     * Follows the same flow as postFacebook but with the flag validationGoogleFromFe. A non-200
     * response is only logged, and no dialog is shown.
     */
    fun postGoogle(email :String, name : String){
        val jsonObject = JSONObject()
        jsonObject.put("validationGoogleFromFe", true)
        jsonObject.put("email", email)
        jsonObject.put("name", name)

        val json : String = jsonObject.toString()
        val body : RequestBody = json.toRequestBody("application/json".toMediaTypeOrNull())

        var response: Response<UserLoginResponse>? = null
        GlobalScope.launch(Dispatchers.IO){
            try {
                response = api.callUserLogin(body)!!
                // Get Profile: a suspending call, so it runs here on IO, not in runOnUiThread
                var profile = if (response!!.code() == 200) api.myProfile("Bearer " + response!!.body()?.accessToken).body() else null
                runOnUiThread {
                    // A profile field the server leaves out stays unset; a missing profile fails the sign-in.
                    if(response!!.code() == 200 && profile != null){
                        onLoginSuccessAPI(response?.body()!!, profile)
                    } else {
                        Log.e("TAG", response!!.errorBody()?.string().toString())
                    }
                }
            } catch (e : Exception){
                runOnUiThread {
                    dialogError("Error External API, Please try again!")
                }
            }
        }
    }

    /**
     * Stores the same keys as onLoginSuccess, but always goes to MainActivity and ignores the
     * booking flag. CLEAR_TASK removes this activity from the task, so it does not call finish
     * itself.
     */
    fun onLoginSuccessAPI(userLogin: UserLoginResponse, myProfile: MyProfileResponse) {
        var sharedPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        var sharedPreferencesProfile = getSharedPreferences("myProfile", Context.MODE_PRIVATE)

        val editor = sharedPreferences.edit()
        editor.putString("userId",userLogin.userId)
        editor.putString("accessToken",userLogin.accessToken)
        editor.putString("expired",userLogin.expired)
        editor.commit()

        val editorProfile = sharedPreferencesProfile.edit()
        editorProfile.putString("userId",myProfile.userId)
        editorProfile.putString("name",myProfile.name)
        editorProfile.putString("email",myProfile.email)
        editorProfile.putString("statusEmail",myProfile.statusEmail)
        editorProfile.putString("phoneNumber",myProfile.phoneNumber)
        editorProfile.putString("statusPhoneNumber",myProfile.statusPhoneNumber)
        editorProfile.putString("address",myProfile.address)
        editorProfile.putString("birthdayPlace",myProfile.birthdayPlace)
        editorProfile.putString("birthdayDate",myProfile.birthdayDate)
        editorProfile.commit()

        startActivity(Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
    }

}

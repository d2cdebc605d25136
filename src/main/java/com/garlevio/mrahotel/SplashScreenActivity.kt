/*
 * Fetches a remote mobile configuration in the background while a one-second tick timer animates
 * the logo and then opens the home screen. onCreate hides the root layout, starts getMobileConfig,
 * and then either routes straight to a screen chosen by a notification "payload" extra or starts
 * the timer. When the config status code is "000", getMobileConfig loads the splash image into the
 * root background, fills the three title views and saves the config fields in the "mobileConfig"
 * preferences; any other result just shows the layout. The companion keeps the latest instance so
 * its application context can be reached statically, and getResources wraps the base resources
 * once in Res.
 */
package com.garlevio.mrahotel

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.data.api.ApiService
import com.garlevio.mrahotel.model.login.PasswordResponse
import com.garlevio.mrahotel.ui.chat.socketIO.ChatSocketIOActivity
import com.garlevio.mrahotel.ui.trips.service.myrequest.MyRequestActivity
import com.garlevio.mrahotel.util.VoiceAccount
import com.garlevio.mrahotel.util.VoiceCalling

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import retrofit2.Response

class SplashScreenActivity : AppCompatActivity() {
    /**
     * Used only by getMobileConfig, which calls loadMobileConfig on it.
     */
    private val api: ApiService = ApiFactory.apiService

    private val PERMISSIONS_STORAGE = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    private val REQUEST_EXTERNAL_STORAGE = 1
    private val REQUEST_OPEN_CAMERA = 1


    var mAudioMgr: AudioManager? = null
    private lateinit var btnSplash: ImageView
    /**
     * Counts timer ticks; onTick uses the values 1 to 6 to pick the next animation step and opens
     * home on 6.
     */
    var counter = 0


    companion object {
        /**
         * Set both at construction and in onCreate, so it points at the most recently created
         * splash instance.
         */
        private var instance: SplashScreenActivity? = null
        /**
         * The !! throws NullPointerException if no SplashScreenActivity has been constructed yet
         * in this process.
         */
        fun applicationContext(): Context {
            return instance!!.applicationContext
        }

        /**
         * Both are lateinit and are not assigned in this class, so reading them before they are
         * assigned elsewhere throws UninitializedPropertyAccessException.
         */
        lateinit var call: VoiceCalling
        lateinit var acc: VoiceAccount

    }

    init {
        // Runs during construction, before any lifecycle callback, so applicationContext() works
        // as soon as the object exists.
        instance = this
    }

    /**
     * Request code passed with the RECORD_AUDIO request; the grant result comes back tagged with
     * this value.
     */
    private val MY_PERMISSIONS_RECORD_AUDIO = 1
    /**
     * Holds the application context rather than the activity; it is assigned in onCreate, so
     * reading it earlier throws.
     */
    lateinit var context: Context
    private lateinit var title_preparing: TextView
    private lateinit var title_experience: TextView
    private lateinit var title_in_hotel: TextView
    private lateinit var rlRoot: RelativeLayout



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the current theme supplies no action bar.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_splash_screen)
        instance = this
        context = applicationContext
        mAudioMgr = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        btnSplash = findViewById(R.id.btnSplash)
        rlRoot = findViewById(R.id.rlRoot)
        title_preparing = findViewById(R.id.title_preparing)
        title_in_hotel = findViewById(R.id.title_in_hotel)
        title_experience = findViewById(R.id.title_experience)

        // The root stays hidden until getMobileConfig either loads the splash image or gets a
        // non-"000" status.
        rlRoot.visibility = View.GONE
        // Started before the extras check, so the config request runs even when a notification
        // routes away from this screen.
        getMobileConfig()

        val bundle = intent.extras
        if (bundle != null) {
            // Walks every extra key, but only "payload" acts, and the first match returns from
            // onCreate.
            val bIterator: Iterator<String> = bundle.keySet().iterator()
            while (bIterator.hasNext()) {
                var key: String = bIterator.next()
                // Read through the untyped get, so the string comparisons below match only a
                // String extra; an Int 1, for example, equals none of them and falls through to
                // the chat screen.
                var value = intent.extras?.get(key)
                if (key.equals("payload")) {
                    // Written for every payload value, before the destination is chosen.
                    val editor = getSharedPreferences("directReservation", MODE_PRIVATE).edit()
                    editor.putString("direct", "activeTrips")
                    editor.commit()
                    // "1", "2", "6", "8" and "10" open MainActivity, "3", "4" and "5" open
                    // MyRequestActivity, and anything else, such as "7" or a null value, opens
                    // ChatSocketIOActivity. The clear-task and new-task flags make the target the
                    // only activity in a fresh task.
                    if (value == "1" || value == "2" || value == "6" || value == "8" || value == "10") {
                        Log.d("TAG", "Splash Screen DATA - Key: $key Value: $value")
                        val intent = Intent(this, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)

                    }
                    else if (value == "3" || value == "4" || value == "5") {
                        Log.d("TAG", "Splash Screen DATA - Key: $key Value: $value")
                        val intent = Intent(this, MyRequestActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)

                    }
                    else {

                        Log.d("TAG", "Splash Screen DATA - Key: $key Value: $value")
                        val intent = Intent(this, ChatSocketIOActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)

                    }
                    // The notification's screen is open; the splash timer would replace it with home.
                    return
                }

            }
        }

        // Reached only when the extras are absent or contain no "payload" key.
        startTimeCounter()

    }

    fun getMobileConfig() {
        // Shared by the IO and Main blocks; it stays null on timeout or when loadMobileConfig
        // throws.
        var response: Response<PasswordResponse>? = null

        // GlobalScope is not tied to this activity's lifecycle, so the request and the UI block
        // after it can still run after the splash has moved on.
        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {

            }
            // Waits up to 100 000 ms, that is 100 seconds; on timeout the block returns null and
            // response keeps its null value.
            withTimeoutOrNull(100000) {
                try {
                    response = api.loadMobileConfig()

                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch getMobileConfig: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                // A null anywhere in the chain makes toString() give "null", so a failed or
                // timed-out request takes the else branch.
                val statusCode = response?.body()?.status?.statusCode.toString()
                Log.e("TAG", "Status Code : $statusCode")
                if (statusCode.equals("000")) {
                    withContext(Dispatchers.Main) {
                        // The root background is set and shown only in onResourceReady, so if the
                        // image fails to load the root stays hidden.
                        Glide.with(applicationContext)
                            .load(response?.body()?.payload?.splashScreen)
                            .into(object : CustomTarget<Drawable>() {
                                override fun onLoadCleared(placeholder: Drawable?) {
                                    TODO("Not yet implemented")
                                }

                                override fun onResourceReady(
                                    resource: Drawable,
                                    transition: Transition<in Drawable>?
                                ) {
                                    rlRoot.background = resource
                                    rlRoot.visibility = View.VISIBLE
                                }

                            })
                    }

                    // A null field clears the TextView text rather than throwing.
                    title_preparing.text = response?.body()?.payload?.splashScrenDescription
                    title_in_hotel.text = response?.body()?.payload?.splashScreenTitle
                    title_experience.text = response?.body()?.payload?.splashScreenSubtitle

                    // Other screens can read these keys from the "mobileConfig" preferences;
                    // "voipStatus" is always stored as "true" whatever the payload holds.
                    val editor =
                        getSharedPreferences("mobileConfig", Context.MODE_PRIVATE).edit()
                    editor.putString("hotelId", response?.body()?.payload?.hotelId)
                    editor.putString("voipStatus", "true")
                    editor.putString("splashScreen", response?.body()?.payload?.splashScreen)
                    editor.putString("homeBg", response?.body()?.payload?.homeBg)
                    editor.putString("homeTitle", response?.body()?.payload?.homeTitle)
                    editor.putString("homeSubtitle", response?.body()?.payload?.homeSubtitle)
                    editor.putString("signInBanner", response?.body()?.payload?.signInBanner)
                    editor.putString(
                        "splashScreenTitle",
                        response?.body()?.payload?.splashScreenTitle
                    )
                    editor.putString("registerBg", response?.body()?.payload?.registerBg)
                    editor.putString("otpBg", response?.body()?.payload?.otpBg)
                    editor.putString(
                        "homeDescription",
                        response?.body()?.payload?.homeDescription
                    )
                    editor.putString("signupBgImg", response?.body()?.payload?.signupBgImg)
                    editor.putString("colorPrimary", response?.body()?.payload?.colorPrimary)
                    editor.putString("colorSecondary", response?.body()?.payload?.colorSecondary)
                    editor.putString("colorAccent", response?.body()?.payload?.colorAccent)
                    // commit writes synchronously on the main thread before the next line runs.
                    editor.commit()
                    // Called for its side effect of creating the Res wrapper if none exists yet;
                    // the returned value is discarded.
                    getResources()

                } else {
                    // Any status other than "000" shows the layout with its default background and
                    // titles.
                    rlRoot.visibility = View.VISIBLE
                }

            }
        }
    }

    private var res: Res? = null
    /**
     * The first call wraps super.getResources() in Res and caches it, and every later call returns
     * that same wrapper. The framework may make the first call before onCreate.
     */
    override fun getResources(): Resources {
        if (res == null) {
            res = Res(super.getResources())
        }
        return res as Resources
    }

    fun startTimeCounter() {
        // Runs for 50 000 ms with a tick every 1000 ms, so there are about 50 ticks; counter
        // reaches 6 about five seconds in, and later ticks match no branch.
        val timer = object : CountDownTimer(50000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Ticks 1 to 5 play zoom_in, zoom_out, zoom_in, zoom_out and zoom_in_full on the
                // logo, each replacing the previous animation, and tick 6 leaves for home.
                counter++
                if (counter == 1) {
                    btnSplash.startAnimation(
                        AnimationUtils.loadAnimation(
                            applicationContext(),
                            R.anim.zoom_in
                        )
                    )
                }
                if (counter == 2) {
                    btnSplash.startAnimation(
                        AnimationUtils.loadAnimation(
                            applicationContext(),
                            R.anim.zoom_out
                        )
                    )
                }
                if (counter == 3) {
                    btnSplash.startAnimation(
                        AnimationUtils.loadAnimation(
                            applicationContext(),
                            R.anim.zoom_in
                        )
                    )
                }
                if (counter == 4) {
                    btnSplash.startAnimation(
                        AnimationUtils.loadAnimation(
                            applicationContext(),
                            R.anim.zoom_out
                        )
                    )
                }
                if (counter == 5) {
                    btnSplash.startAnimation(
                        AnimationUtils.loadAnimation(
                            applicationContext(),
                            R.anim.zoom_in_full
                        )
                    )
                }
                if (counter == 6) {
                    goToHome()
                }
            }

            // Navigation happens on tick 6, so reaching the end of the countdown needs no action.
            override fun onFinish() {

            }
        }
        timer.start()
    }

    fun goToHome() {
        // Clearing the task removes the splash, so Back from the home screen does not return here.
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun requestAudioPermissions() {
        // Requests RECORD_AUDIO only when it is not yet granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            val activity = this
            //When permission is not granted by user, show them message why this permission is needed.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
                // When the system suggests a rationale, a toast explains the need and the same
                // request follows; otherwise the request is made directly.
                Toast.makeText(context, "Please grant permissions to record audio", Toast.LENGTH_LONG).show()
                //Give user option to still opt-in the permissions
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO), MY_PERMISSIONS_RECORD_AUDIO)
            } else {
                //Show user dialog to grant permission to record audio
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO), MY_PERMISSIONS_RECORD_AUDIO)
            }
        } else {
            ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
        }
    }
}

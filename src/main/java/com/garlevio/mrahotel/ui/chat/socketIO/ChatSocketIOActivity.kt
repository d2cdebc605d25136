/*
 * Runs a chat screen whose Socket.IO connection carries text and uploaded-image messages for a
 * room named by the user id, and whose pjsua2 endpoint places voice calls. onCreate reads stored
 * preferences, builds the on-call dialog, starts the one-second call timer, requests the hotel
 * list and wires views in init. Picking a hotel runs endChat then startChat, which opens a new
 * socket, registers the listener fields and emits joinRoom, chat.unread and chat.history. Images
 * pass from picker or camera through onActivityResult, a Base64 string and uploadImage to
 * sendImage. accessToken, IdHotel and userID are shared by every payload these paths build.
 */
package com.garlevio.mrahotel.ui.chat.socketIO

import android.Manifest
import android.animation.Animator
import android.app.Dialog
import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.garlevio.mrahotel.MainActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.data.api.ServerConfig
import com.garlevio.mrahotel.model.PayloadResponse
import com.garlevio.mrahotel.model.SessionResponse
import com.garlevio.mrahotel.model.chat.UploadFile
import com.garlevio.mrahotel.model.ipphone.IpphonePayloadResponse
import com.garlevio.mrahotel.model.ipphone.IpphoneResponse
import com.garlevio.mrahotel.model.room.ListHotelResponse
import com.garlevio.mrahotel.model.room.RoomRequest
import com.garlevio.mrahotel.ui.adapter.ListIpPhoneAdapter
import com.garlevio.mrahotel.util.VoiceAccount
import com.garlevio.mrahotel.util.VoiceCalling
import com.google.gson.JsonObject

import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter

import java.io.ByteArrayOutputStream
import java.net.URISyntaxException
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject
import org.pjsip.pjsua2.AccountConfig
import org.pjsip.pjsua2.CallOpParam
import org.pjsip.pjsua2.Endpoint

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Activity for the chat and call screen; the suppression covers the deprecated platform calls it
 * uses, such as ProgressDialog, Handler() without a Looper, startActivityForResult and
 * onActivityResult.
 */
@Suppress("DEPRECATION")
class ChatSocketIOActivity : AppCompatActivity() {

    /**
     * Stays null until startChat assigns it, and each startChat call replaces it with a new
     * socket. sendMessage returns early and sendImage and onDestroy skip the emit while it is
     * null, but endChat, sendMessageManual and onBackPressed dereference it with !! and so need
     * startChat to have run first.
     */
    private var mSocket: Socket? = null
    /**
     * Set in onCreate to the application context rather than the activity; used for Toasts,
     * permission checks, system services and the onCallingDialog instance.
     */
    lateinit var context: Context

    private var postPath: String? = null

    val TAG = "Chat Socket IO"

    val api = ApiFactory.apiService
    /**
     * Display name from the myProfile preferences, sent as sender in every socket payload;
     * onDestroy and onBackPressed blank it when finishing.
     */
    var Username: String? = ""
    /**
     * Token sent with each socket payload and upload. It starts from the userLogin preferences, is
     * replaced in onCreate by a chatOrder token when one is stored, and again by the hotel chosen
     * in showPopupHotelList.
     */
    var accessToken: String? = ""
    /**
     * User id from the userLogin preferences; it names the socket room, suffixes the listened
     * event names such as message.<id>, and forms the user part of the SIP account in call.
     */
    var userID: String? = ""
    private val OPERATION_CAPTURE_PHOTO = 42
    private val OPERATION_CHOOSE_PHOTO = 2

    /**
     * The order fields below are filled by sendServiceChat from the chatOrder preferences; a blank
     * kategori means no order is pending and nothing is sent.
     */
    var kategori: String = ""
    var nameItem1: String = ""
    var nameItem2: String = ""
    var nameItem3: String = ""
    var nameItem4: String = ""
    var nameItem5: String = ""
    var nameItem6: String = ""
    var nameItem7: String = ""
    var nameItem8: String = ""
    var qtyItem1 = 0
    var qtyItem2 = 0
    var qtyItem3 = 0
    var qtyItem4 = 0
    var qtyItem5 = 0
    var qtyItem6 = 0
    var qtyItem7 = 0
    var qtyItem8 = 0
    var comment: String = ""
    var inputAmount = 1
    /**
     * While true, the keyboard listener hides rlNoMessage when the keyboard opens and shows it
     * again when the keyboard closes.
     */
    var noData = true

    /**
     * Both storage permissions, requested together by pickFromImageGallery when write access is
     * missing.
     */
    private val PERMISSIONS_STORAGE = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE"
    )

    private val REQUEST_EXTERNAL_STORAGE = 1
    private val REQUEST_OPEN_CAMERA = 1

    lateinit var txtHotelName: TextView
    private lateinit var rlRoot: RelativeLayout
    /**
     * Main-thread handler that drives runnableTime; the back button and onDestroy remove its
     * callbacks, which is the only way the one-second loop stops.
     */
    private lateinit var handler: Handler
    private lateinit var runnableTime: Runnable
    /**
     * True while the spacer view sits in the input bar, so the layout listener adds or removes the
     * spacer only once per keyboard change.
     */
    var inputKeyboard = false
    /**
     * Call timer in seconds, advanced once per second by runnableTime; acceptCall sets it to 0,
     * while closeOnCallingPopUp and stopCall2 push it to the marker value.
     */
    private var seconds = 0

    private lateinit var btnCall: ImageView
    private lateinit var btnGallery: ImageView
    lateinit var rlImageExpaded: RelativeLayout
    var messageAdapter: MessageAdapter? = null
    private lateinit var messageListView: ListView
    lateinit var rlNoMessage: RelativeLayout
    private lateinit var llHotelList: LinearLayout

    private var thread2: Thread? = null
    private var startTyping = false
    private var mediaPath: String? = null

    /**
     * Assigned only by call(); reading it earlier throws UninitializedPropertyAccessException,
     * which stopCall2 catches along with any hangup failure.
     */
    lateinit var call: VoiceCalling
    /**
     * acc and endpoint are created together in call() and torn down together by clearEndpoint,
     * which nulls both.
     */
    var acc: VoiceAccount? = null
    var endpoint: Endpoint? = null

    lateinit var myAudioManager: AudioManager

    private var hasConnection = false

    private var mUri: Uri? = null
    private var listIpPhone = ArrayList<IpphonePayloadResponse>()
    private var dataIpPhone: List<IpphonePayloadResponse>? = null
    lateinit var rvIpPhoneParent: RecyclerView
    var onCallingDialog: Dialog? = null

    /**
     * Data-URI Base64 text of the last picked or captured image, written by onActivityResult or
     * renderImage just before uploadImage reads it.
     */
    private var encodeImage = ""
    val TAKE_PHOTO = 100
    /**
     * CAMERA_REQUEST_CODE and PERMISSION_CODE are both 0. onRequestPermissionsResult treats 0 as
     * the gallery storage answer, and takePhotoFromCamera uses CAMERA_REQUEST_CODE as the activity
     * request code, whose result onActivityResult recognises by its bitmap extra rather than by
     * code.
     */
    private var CAMERA_REQUEST_CODE = 0
    private var IMAGE_PICK_CODE = 0
    private var PERMISSION_CODE = 0
    /**
     * Code 1 is checked first in onRequestPermissionsResult and returns early, so no later branch
     * ever sees a request answered under 1.
     */
    private val MY_PERMISSIONS_RECORD_AUDIO = 1
    var imageUri: String? = ""

    /**
     * Hotel list from the server: listListHotel backs the hotel popup by index, while hotelName
     * and hotelId hold only the non-null names and ids.
     */
    private var dataListHotel: List<PayloadResponse>? = null
    private var listListHotel = ArrayList<PayloadResponse>()

    var hotelName: ArrayList<String> = ArrayList()
    var hotelId: ArrayList<String> = ArrayList()
    /**
     * apiKeyHotel and IdHotel are set when a hotel is picked; IdHotel goes out as hotelCode in the
     * join, history and unread payloads, and onCreate may preload it from chatOrder.
     */
    var apiKeyHotel: String? = ""
    var IdHotel: String? = ""

    var shortAnimationDuration = 0
    var currentAnimator: Animator? = null

    var txtTimerOnCalling: TextView? = null
    var txtTimerOnCalling2: TextView? = null

    var uniqueId: String? = null
    var dialog: ProgressDialog? = null

    private var progressDialog: ProgressDialog? = null
    var mAudioMgr: AudioManager? = null

    var voiceButton: Button? = null
    private var textField: EditText? = null

    /**
     * Static handles reached from outside the activity: instanceChat is the most recently created
     * activity, and mAlertDialog is the on-call popup, rebuilt by each onCreate.
     */
    companion object {
        lateinit var instanceChat: ChatSocketIOActivity

        lateinit var mAlertDialog: AlertDialog
    }

    var txtConfirmed: TextView? = null

    //PopUp ON CALLING
    var stopOnCalling: Button? = null

    /**
     * Toggle state for the call dialog buttons, 0 for off and 1 for on, flipped by the click
     * listeners in onCreate.
     */
    var mute = 0
    var loadSpeaker = 0
    var serverUploadDirectoryPath =
        ServerConfig.uploadUrl

    val client = OkHttpClient()

    /**
     * Order matters: the dialog and its listeners, preferences, views, layout listener, handler
     * and runnable all exist before runningTime posts the timer, and init comes last because its
     * back button removes runnableTime and it needs the views found here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // supportActionBar!! throws if the theme provides no action bar.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_chat_socket_i_o)

        instanceChat = this
        context = applicationContext
        onCallingDialog = Dialog(context)
        mAudioMgr = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        myAudioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Audio starts in normal mode with speakerphone off, matching loadSpeaker = 0.
        myAudioManager.mode = AudioManager.MODE_NORMAL
        myAudioManager.isSpeakerphoneOn = false

        //CALL
        val callingView = LayoutInflater.from(this).inflate(R.layout.on_calling_popup, null)
        // show() forces the dialog to build its content view, so the findViewById calls below find
        // the buttons; dismiss hides it again until showOnCallingPopUp shows it.
        mAlertDialog = AlertDialog.Builder(this)
            .setView(callingView)
            .show()
        mAlertDialog.dismiss()

        mAlertDialog.findViewById<Button>(R.id.stopOnCalling)!!.setOnClickListener(View.OnClickListener {
            // Ending from the dialog hangs up and returns the timer to the Calling marker, then
            // closes the popup.
            stopCall2()
            mAlertDialog.dismiss()
        })

        // -----------------------------------------------------
        // SPEAKER BUTTON
        // -----------------------------------------------------
        mAlertDialog.findViewById<ImageView>(R.id.btnLoundSpeaker)!!.setOnClickListener(View.OnClickListener {
            // loadSpeaker 0 turns speakerphone on and swaps the icon, 1 turns it off; both
            // branches keep MODE_NORMAL.
            if (loadSpeaker == 0) {
                myAudioManager.mode = AudioManager.MODE_NORMAL
                myAudioManager.isSpeakerphoneOn = true
                mAlertDialog.findViewById<ImageView>(R.id.btnLoundSpeaker)!!.setBackgroundResource(R.mipmap.ic_pause_call)
                loadSpeaker = 1
                Toast.makeText(this, "Speaker ON", Toast.LENGTH_SHORT).show()
            } else {
                myAudioManager.mode = AudioManager.MODE_NORMAL
                myAudioManager.isSpeakerphoneOn = false
                mAlertDialog.findViewById<ImageView>(R.id.btnLoundSpeaker)!!.setBackgroundResource(R.mipmap.ic_pause_call_off)
                loadSpeaker = 0
                Toast.makeText(this, "Speaker OFF", Toast.LENGTH_SHORT).show()
            }
        })

        // -----------------------------------------------------
        // MUTE BUTTON
        // -----------------------------------------------------
        mAlertDialog.findViewById<ImageView>(R.id.btnMuteOnCalling)!!.setOnClickListener(View.OnClickListener {
            // mute 0 mutes the microphone through the system AudioManager and shows the mute icon;
            // mute 1 reverses both.
            if (mute == 0) {
                myAudioManager.setMicrophoneMute(true)
                mAlertDialog.findViewById<ImageView>(R.id.btnMuteOnCalling)!!.setBackgroundResource(R.mipmap.ic_mute)
                mute = 1
                Toast.makeText(this, "Mute ON", Toast.LENGTH_SHORT).show()
            } else {
                myAudioManager.setMicrophoneMute(false)
                mAlertDialog.findViewById<ImageView>(R.id.btnMuteOnCalling)!!.setBackgroundResource(R.mipmap.ic_mute_off)
                mute = 0
                Toast.makeText(this, "Mute OFF", Toast.LENGTH_SHORT).show()
            }
        })



        llHotelList = findViewById(R.id.llHotelList)
        txtHotelName = findViewById(R.id.txtHotelName)

        //POPUP LIST HOTEL
        llHotelList.setOnClickListener {
            showPopupHotelList(it)
        }

        val preferences : SharedPreferences
        preferences = getSharedPreferences("myProfile", Context.MODE_PRIVATE)
        // Missing keys yield a single space, so later payloads carry a space rather than null for
        // name, token or user id.
        Username = preferences.getString("name", " ")
        val preferences2 : SharedPreferences
        preferences2 = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        accessToken  = preferences2.getString("accessToken", " ")
        userID  = preferences2.getString("userId", " ")

        val preferences3 : SharedPreferences
        preferences3 = getSharedPreferences("chatOrder", Context.MODE_PRIVATE)
        // The default dash means no pending order chat; any stored token overrides the login token
        // and preselects the hotel id and the name shown in the header.
        val chatAkses = preferences3.getString("accessToken", "-").toString()
        if (chatAkses!="-") {
            accessToken  = chatAkses
            IdHotel = preferences3.getString("hotelId", "-").toString()
            txtHotelName.text = preferences3.getString("hotelName", "-").toString()
        }

        addPermissionCamera()

        val nMgr =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Opening the chat clears every notification this app has posted.
        nMgr.cancelAll()

        // The spacer and its zero-size params are created once and reused, so removeView later
        // removes the exact view addView inserted; the margin is reassigned on each keyboard open.
        val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(0, 0)
        val spacer = ImageView(this)
        rlRoot = findViewById(R.id.rlRoot)

        btnCall = findViewById(R.id.btnCall)
        btnGallery = findViewById(R.id.btnGallery)
        rlImageExpaded = findViewById(R.id.rlImageExpaded)

        // Runs on every layout pass and detects the soft keyboard from how much of the window is
        // hidden. Example: root height 2000 and visible bottom 1200 give heightDiff 800, above 15%
        // (300), so the keyboard counts as open and the spacer gets bottomMargin 800 / 6 + 800 =
        // 133 + 800 = 933 with integer division.
        rlRoot.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                val r = Rect()
                rlRoot.getWindowVisibleDisplayFrame(r)
                val screenHeight = rlRoot.rootView.height
                val heightDiff =
                    screenHeight - r.bottom
                val setMarginVal = heightDiff / 6 + heightDiff
                if (heightDiff > screenHeight * 0.15) {
                    //if more than 15% of the screen, its probably a keyboard...
                    if (!inputKeyboard) {
                        // One spacer view lifts the input bar while the keyboard is open; it is
                        // removed again below when the keyboard closes.
                        findViewById<LinearLayout>(R.id.llInputChat).addView(spacer, layoutParams.apply { bottomMargin = setMarginVal })
                        inputKeyboard = true

                        if (noData) rlNoMessage.visibility = View.GONE
                    }
                } else {
                    if (inputKeyboard) {
                        findViewById<LinearLayout>(R.id.llInputChat).removeView(spacer)
                        inputKeyboard = false

                        if (noData) rlNoMessage.visibility = View.VISIBLE
                    }
                }
            }
        })


        // Handler() binds to the looper of the calling thread, here the main thread, so the
        // runnable may touch the dialog's views.
        handler = Handler()
        // Formats seconds as hh:mm:ss; for example 3725 gives 1 hour, 2 minutes and 5 seconds,
        // shown as 01:02:05. It reposts itself every 1000 ms and never stops on its own.
        runnableTime = object : Runnable {
            override fun run() {
                val hours = seconds / 3600

                val minutes = seconds % 3600 / 60
                val secs = seconds % 60

                val time = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, secs)

                // Values from 9999990 up mark "no call running", so the label reads "Calling"
                // instead of a time. closeOnCallingPopUp and stopCall2 set seconds to 9999990.
                // acceptCall resets it to 0 so the timer restarts at 00:00:00.
                if (seconds>=9999990) {
                    mAlertDialog.findViewById<TextView>(R.id.txtTimerOnCalling)!!.text = "Calling"
                } else {
                    mAlertDialog.findViewById<TextView>(R.id.txtTimerOnCalling)!!.text = time
                }
                // Counting goes on above the marker as well, so the label stays on Calling until
                // acceptCall resets seconds to 0.
                seconds++
                handler.postDelayed(this, 1000)
            }
        }

        // Started once; each further runningTime call would start a second chain and advance
        // seconds twice per second.
        runningTime()

        // The hotel request runs on a background coroutine, and onCreate continues without waiting
        // for its answer.
        getListHotel()

        init()
    }

    /**
     * Menu item ids are the indices into listListHotel, which lets the click handler map a tapped
     * item back to its hotel; an empty list shows an empty menu.
     */
    fun showPopupHotelList(v: View) {
        val popupMenu = PopupMenu(this, v)

        for (number in 0 until listListHotel.size) {
            popupMenu.menu.add(0, number, number, listListHotel[number].hotelName.toString())
        }

        popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                // The chosen hotel's name, API key, id and token replace the current ones before
                // the room is left, so the leave payload emitted by endChat already carries the
                // new token.
                txtHotelName.text = listListHotel[item!!.itemId].hotelName.toString()
                apiKeyHotel = listListHotel[item.itemId].apiKey.toString()
                IdHotel = listListHotel[item.itemId].hotelId.toString()
                accessToken = listListHotel[item.itemId].accessToken.toString()

                // endChat disconnects the old socket and clears the message list; startChat then
                // opens a new socket and joins with the new hotel id.
                endChat()
                startChat()

                return false
            }

        })
        popupMenu.show()
    }

    /**
     * Builds {session:{userId,timestamp}, payload:{chat:"true"}} with a UTC timestamp in
     * yyyy-MM-dd HH:mm:ss form and hands the body to getListHotelRequest on the IO dispatcher.
     * GlobalScope ties the coroutine to the process rather than to this activity, and result is
     * passed in as null.
     */
    fun getListHotel() {
        //SESSION
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        val date = formatter.format(Instant.now())
        val sessionObject = JSONObject().apply {
            put("userId", userID)
            put("timestamp", date)
        }
        val payloadObject = JSONObject().apply {
            put("chat", "true")
        }
        val jsonObject = JSONObject().apply {
            put("session", sessionObject)
            put("payload", payloadObject)
        }
        val myJSON = jsonObject.toString()
        val body = myJSON.toRequestBody("application/json".toMediaTypeOrNull())

        var result: Response<ListHotelResponse>? = null
        GlobalScope.launch(Dispatchers.IO) {
            getListHotelRequest(this@ChatSocketIOActivity, result, body)
        }
    }

    /**
     * Rebuilds the hotel lists from a server response and changes view visibility, so it needs the
     * main thread. An empty list shows llNoData and adds a placeholder name while hotelId stays
     * empty. Null names or ids are skipped, so hotelName and hotelId can be shorter than
     * listListHotel and their indices need not line up with it.
     */
    fun onGetDataListHotel(data: List<PayloadResponse>) {
        hotelName.clear()
        hotelId.clear()
        listListHotel.clear()
        if (data.isEmpty()) {
            findViewById<LinearLayout>(R.id.llNoData).visibility = View.VISIBLE
            hotelName.add("No hotel available")
        } else {
            Log.e("TAG", "DATA MY REQUEST : " + data.size)
            dataListHotel = data
            listListHotel.clear()
            dataListHotel?.let { listListHotel.addAll(it) }

            for (hotel in listListHotel) {
                hotel.hotelName?.let { hotelName.add(it) }
                hotel.hotelId?.let { hotelId.add(it) }
            }
        }
    }

    /**
     * Asks for CAMERA under TAKE_PHOTO (100); onRequestPermissionsResult has no branch for 100, so
     * this request only updates the grant state.
     */
    fun addPermissionCamera() {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                TAKE_PHOTO
            )
        }
    }

    /**
     * With write access it shows a chooser for any image content, with the camera capture intent
     * added as an extra choice, and the result returns under OPERATION_CHOOSE_PHOTO (2).
     */
    fun pickFromImageGallery() {
        val permissionCheck =
            ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            // Answered under PERMISSION_CODE, as the Photo button's request, so a grant opens the picker.
            ActivityCompat.requestPermissions(
                this,
                PERMISSIONS_STORAGE,
                PERMISSION_CODE
            )
        } else {
            val choosePictureIntent = Intent(Intent.ACTION_PICK, null)
            choosePictureIntent.type = "image/*"
            // Setting the action to ACTION_GET_CONTENT replaces the ACTION_PICK given to the
            // constructor.
            choosePictureIntent.action = Intent.ACTION_GET_CONTENT
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            takePictureIntent.putExtra("OPEN_CAMERA", "on")
            val chooserIntent = Intent.createChooser(
                choosePictureIntent,
                "Select or take a new Picture"
            ) // Create chooser

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(takePictureIntent))

            startActivityForResult(chooserIntent, OPERATION_CHOOSE_PHOTO)
        }
    }

    /**
     * Shows the progress dialog, posts accessToken and the encodeImage data URI to uploadFile with
     * the token also as the first argument, and on success forwards the returned URL to sendImage.
     * Every outcome, whether success, error status, empty body or network failure, dismisses the
     * progress dialog.
     */
    fun uploadImage() {
        loadingOn()
        val uploadBody = JsonObject()
        uploadBody.addProperty("accessToken", accessToken)
        uploadBody.addProperty("image", encodeImage)

        // Retrofit may call back off the main thread, so the dialogs go through runOnUiThread.
        api.uploadFile(accessToken.toString(), uploadBody).enqueue(object : Callback<UploadFile> {
            override fun onResponse(call: Call<UploadFile>, response: Response<UploadFile>) {

                if (response.body() != null) {
                    val statusCode = response.body()?.status?.statusCode.toString()
                    Log.e("TAG", "Status Code : $statusCode")
                    // Only a status code of 000 counts as success; every other code is reported
                    // with the size message whatever its cause, and a null url leaves sendImage
                    // uncalled with no message.
                    if (statusCode == "000") {
                        Log.e("TAG", "image URL : ${response.body()?.payload?.url.toString()}")
                        response.body()?.payload?.url?.let { sendImage(it) }
                        loadingOff()
                    } else {
                        runOnUiThread { dialogError("File Size too Large, Max 5 MB. Please try again") }
                        loadingOff()
                    }
                    Log.i("Response", "true")
                } else {
                    // A missing body, which Retrofit gives for any unsuccessful HTTP status, gets
                    // the generic failure message.
                    Log.v("Response", response.body().toString())
                    Log.v("Response", "false")
                    runOnUiThread { dialogError("Failed to upload image. Please try again") }
                    loadingOff()
                }
            }

            override fun onFailure(call: Call<UploadFile>, t: Throwable) {
                runOnUiThread { dialogError("Failed to upload image. Please try again") }
                loadingOff()
            }

        })
    }

    /**
     * Sends only the session part of the RoomRequest built in init, with the token passed
     * separately, to getIpPhoneRequest on the IO dispatcher; the timestamp is the one from when
     * init ran, not from the tap.
     */
    fun getIpPhone(room: RoomRequest, accessToken: String) {
        // Data Payload
        val sessionObject = JSONObject().apply {
            put("userId", room.session?.userId)
            put("timestamp", room.session?.timestamp)
        }

        val jsonObject = JSONObject().apply {
            put("session", sessionObject)
        }

        val myJSON = jsonObject.toString()
        val body = myJSON.toRequestBody("application/json".toMediaTypeOrNull())

        var result: Response<IpphoneResponse>? = null
        GlobalScope.launch(Dispatchers.IO) {
            getIpPhoneRequest(this@ChatSocketIOActivity, result, accessToken, body)

        }
    }

    /**
     * Shows a one-button warning on the activity window, so it must be called on the main thread
     * while the activity is alive.
     */
    fun dialogError(msg: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK", DialogInterface.OnClickListener { _, _ -> })
        builder.setMessage(msg)
        builder.show()
    }

    /**
     * Starts the system camera without an output URI, so the camera returns only a small bitmap
     * under the data extra, which onActivityResult relies on.
     */
    private fun takePhotoFromCamera(requestCode: Int) {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(cameraIntent, requestCode)
    }

    //buat cek permission
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Codes: 1 is the audio request, which warns on denial and returns; 5 is the camera
        // request from checkPermissionAndOpenCamera and opens the camera on grant; PERMISSION_CODE
        // (0) is the gallery request and calls pickFromImageGallery on grant or toasts on denial.
        // Example: the gallery button asks only for read access under 0; on grant
        // pickFromImageGallery checks write access and, if it is missing, asks for both under 0
        // again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MY_PERMISSIONS_RECORD_AUDIO) {
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "Permissions Denied to record audio", Toast.LENGTH_LONG)
                    .show()
            }
            return
        }
        if (requestCode == 5 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The camera opens with CAMERA_REQUEST_CODE, not the code first passed to
            // checkPermissionAndOpenCamera.
            takePhotoFromCamera(CAMERA_REQUEST_CODE)
        }
        if (requestCode == PERMISSION_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickFromImageGallery()
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Request the CAMERA permission
     */
    private fun checkPermissionAndOpenCamera(requestCode: Int) {
        // Opens the camera at once when CAMERA is granted, otherwise asks under code 5, the code
        // onRequestPermissionsResult answers.
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_DENIED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                5
            )
        } else {
            takePhotoFromCamera(requestCode)
        }
    }



    fun init() {
        // Created here, so loadingOn and loadingOff do nothing until init has run.
        progressDialog = ProgressDialog(this)


        //SESSION
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        val date = formatter.format(Instant.now())
        // The session stamped here is reused by every btnCall tap for the phone lookup.
        val session = SessionResponse().apply {
            userId = userID
            timestamp = date
        }
        val myRoomRequest = RoomRequest().apply { this.session = session }

        Log.i(TAG, "onCreate: $Username Connected")

        textField = findViewById(R.id.textField)

        messageListView = findViewById(R.id.messageListView)
        rlNoMessage = findViewById(R.id.rlNoMessage)

        val btnBackToChat: ImageView = findViewById(R.id.btnBackChat)
        btnBackToChat.setOnClickListener {
            // The back button stops the timer, clears the directReservation preferences
            // synchronously with commit, shuts down SIP and restarts MainActivity in a fresh task,
            // which finishes this activity so onDestroy runs its finishing branch.
            handler.removeCallbacks(runnableTime)

            val preferences2 : SharedPreferences
            preferences2 = getSharedPreferences("directReservation", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences2.edit()
            editor.clear()
            editor.commit()

            clearEndpoint()


            val mainAct = Intent(this, MainActivity::class.java)
            mainAct.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(mainAct)
        }

        //Set messageAdapter ListView------------------------------------------------------------------------------

        val messages: MutableList<MessageFormat> = ArrayList()
        // The adapter owns this list; endChat, onDestroy and onBackPressed clear messages through
        // messageAdapter, which must therefore exist before those run.
        messageAdapter = MessageAdapter(this, R.layout.item_message, messages)
        messageListView.adapter = messageAdapter
        // copy the tapped message
        messageListView.onItemClickListener =
            AdapterView.OnItemClickListener { adapterView, view, position, id ->
                val content = view.findViewById<TextView>(R.id.msg_copy)
                // A tap copies the row's msg_copy text to the clipboard and then hands the same
                // event to ChatSocketIOActivityItemClickListener.
                copyText(content.text.toString())
                ChatSocketIOActivityItemClickListener(this).onItemClick(adapterView, view, position, id)
            }
        btnCall.setOnClickListener {
            // The call sheet opens first and the phone list request follows; onGetIpPhoneData
            // later fills rvIpPhoneParent, so that view must be assigned by then.
            CallSheetClickListener(this).onClick(it)
            getIpPhone(myRoomRequest, accessToken.toString())
        }

        btnGallery.setOnClickListener {
            // From Android 6 read access is a runtime permission asked under PERMISSION_CODE;
            // below it install-time grants apply and the picker opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        PERMISSION_CODE
                    )
                } else {
                    pickFromImageGallery()

                }
            } else {
                pickFromImageGallery()
            }
        }

    }

    /**
     * Hides the no-data view; handleListHotelFailure shows it and raises the warning dialog, so
     * both need the main thread.
     */
    fun initListHotel() {
        findViewById<LinearLayout>(R.id.llNoData).visibility = View.GONE
    }

    fun handleListHotelFailure() {
        findViewById<LinearLayout>(R.id.llNoData).visibility = View.VISIBLE
        dialogError("Failed to get hotel list. Please try again")
    }

    fun copyText(text: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
        Toast.makeText(this, "Success copied to clipboard", Toast.LENGTH_SHORT).show()
    }

    fun runningTime() {
        handler.post(runnableTime)
    }

    fun showOnCallingPopUp() {
        mAlertDialog.show()
    }

    /**
     * Called when the far end answers: restarting seconds at 0 makes the next tick show 00:00:00,
     * and the status text gives way to the timer.
     */
    fun acceptCall() {
        seconds = 0
        mAlertDialog.findViewById<TextView>(R.id.txtStatusCall)!!.visibility = View.INVISIBLE
        mAlertDialog.findViewById<TextView>(R.id.txtTimerOnCalling)!!.visibility = View.VISIBLE
    }

    /**
     * Dismisses without hanging up; stopCall2 is what ends the SIP call.
     */
    fun closeOnCallingPopUp() {
        seconds = 9999990
        mAlertDialog.dismiss()
    }

    fun stopCall2() {
        try {
            // The marker is set before hanging up, so the label returns to Calling even when
            // hangup throws.
            seconds = 9999990
            call.hangup(CallOpParam())
        } catch (e: Exception) {
            println(e)
        }
    }

    /**
     * Asks for microphone access without waiting: call() goes on to create the endpoint and dial
     * at once, so the first call can start before the user has answered. Both branches make the
     * same request; the first also shows an explaining toast.
     */
    private fun requestAudioPermissions() {
        //Check if RECORD_AUDIO permission is granted
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.RECORD_AUDIO
                )
            ) {
                //explain here why
                Toast.makeText(context, "Please grant permissions to record audio", Toast.LENGTH_LONG)
                    .show()

                //Prompt the user once explination has been shown
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.RECORD_AUDIO),
                    MY_PERMISSIONS_RECORD_AUDIO
                )
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    MY_PERMISSIONS_RECORD_AUDIO
                )
            }
        } else {
            ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
        }
    }

    // JSON text for logging, without the access token
    private fun logSafe(json: JSONObject): String {
        // The copy is parsed from the JSON text, so removing the token leaves the payload that is
        // emitted unchanged.
        val copy = JSONObject(json.toString())
        copy.remove("accessToken")
        return copy.toString()
    }

    public fun sendMessage(view: View?) {
        Log.i(TAG, "sendMessage: ")
        // trim { it <= ' ' } strips leading and trailing characters at or below the space code,
        // such as tabs and newlines.
        val str =
            textField!!.text.toString().trim { it <= ' ' }
        // Text made only of spaces or control characters sends nothing and leaves the field as it
        // is; so does a press before the chat has connected (no socket yet).
        if (TextUtils.isEmpty(str) || mSocket == null) {
            Log.i(TAG, "sendMessage:2 ")
            return
        }
        textField!!.setText("")

        // Payload keys are content, sender, room (the user id), tipe chat and accessToken;
        // sendImage and sendMessageManual build the same shape.
        val sendMessage = JSONObject()
        try {
            sendMessage.put("content", str)
            sendMessage.put("sender", Username)
            sendMessage.put("room", userID)
            sendMessage.put("tipe", "chat")
            sendMessage.put("accessToken", accessToken)
            Log.e(TAG, "DATA : ${logSafe(sendMessage)}")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // emit returns the socket itself, so the log line records the socket's text, not a
        // delivery result.
        Log.i(TAG, "sendMessage: 1" + mSocket!!.emit("sendmessage", sendMessage))

    }

    /**
     * Posts an uploaded image URL with tipe image; unlike sendMessage it makes no empty check, and
     * with no socket the ?. call skips the emit without any message.
     */
    public fun sendImage(url: String) {
        val str = url.trim { it <= ' ' }
        val sendMessage = JSONObject()
        try {
            sendMessage.put("content", str)
            sendMessage.put("sender", Username)
            sendMessage.put("room", userID)
            sendMessage.put("tipe", "image")
            sendMessage.put("accessToken", accessToken)
            Log.e(TAG, "DATA : ${logSafe(sendMessage)}")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.i(TAG, "sendImage: 1" + mSocket?.emit("sendmessage", sendMessage))
    }

    /**
     * An empty list only warns. Otherwise the data is copied into listIpPhone and a new adapter is
     * attached on every call, with IpPhoneItemClickCallback handling taps; rvIpPhoneParent must
     * already be set.
     */
    fun onGetIpPhoneData(data: List<IpphonePayloadResponse>) {
        if (data.isEmpty()) {
            dialogError("There is no ip phone available")
        } else {
            dataIpPhone = data
            listIpPhone.clear()
            dataIpPhone?.let { listIpPhone.addAll(it) }

            val listIpPhoneAdapter = ListIpPhoneAdapter(listIpPhone)

            rvIpPhoneParent.adapter = listIpPhoneAdapter

            listIpPhoneAdapter.setOnItemClickCallback(IpPhoneItemClickCallback())
        }
    }

    fun loadingOn() {
        // Reuses the single dialog created in init, so repeated loadingOn calls show that same
        // dialog rather than stacking new ones.
        progressDialog?.setMessage("Upload...")
        progressDialog?.show()
    }

    fun loadingOff() {
        progressDialog?.dismiss()
    }





    //IMAGE CAMERA
    fun getImageUriFromBitmap(context: Context, bitmap: Bitmap): Uri {
        // Saves the bitmap into the shared MediaStore image collection under the title Title and
        // returns the parsed content URI, so each capture also adds a picture to the device
        // gallery.
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path =
            MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "Title", null)
        return Uri.parse(path.toString())
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera returns a Bitmap under the data extra; a missing extra gives null, whose
        // toString is the text null, and that text is what the check below compares against.
        val thumbnail = data?.extras?.get("data")
        var thumbnailText = thumbnail.toString()

        Log.e("TAG", "onActivityResult data : $thumbnailText")

        // Any result carrying a data bitmap takes this branch whatever its request or result code;
        // the image is stored, reopened and decoded again before encoding and upload.
        if (thumbnailText!="null") {
            val imageUri: Uri? = getImageUriFromBitmap(context, data?.extras?.get("data") as Bitmap)
            val imageStream = imageUri?.let { contentResolver.openInputStream(it) }
            val bitmap = BitmapFactory.decodeStream(imageStream)
            encodeImage = encodeImageBase64(bitmap)
            uploadImage()
        } else if (requestCode == OPERATION_CHOOSE_PHOTO && resultCode == RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                handleImageOnKitkat(data)
            }
        }
    }

    /**
     * Turns a picked URI into a file path. Example: a media document id image:42 gives selection
     * _id=42 on the external images table; downloads ids raw:/x.jpg give /x.jpg directly, msf:17
     * gives image id 17, and a plain 5 is appended to the public downloads URI. Other document
     * authorities leave the path null.
     */
    private fun handleImageOnKitkat(data: Intent?) {
        var imagePath: String? = null
        // data!! means the picker must return an intent; onActivityResult only calls this for
        // RESULT_OK.
        val uri = data!!.data


        if (DocumentsContract.isDocumentUri(this, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            if ("com.android.providers.media.documents" == uri?.authority) {
                val id = docId.split(":".toRegex()).toTypedArray()[1]
                val selection = MediaStore.Images.Media._ID + "=" + id
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection)
            } else if ("com.android.providers.downloads.documents" == uri?.authority) {
                // Newer downloads providers name a file "raw:<path>" or "msf:<media id>" instead
                // of a plain download number.
                if (docId.startsWith("raw:")) {
                    imagePath = docId.removePrefix("raw:")
                } else if (docId.startsWith("msf:")) {
                    imagePath = getImagePath(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, docId.removePrefix("msf:").toLong()), null)
                } else {
                    val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        java.lang.Long.valueOf(docId)
                    )
                    imagePath = getImagePath(contentUri, null)
                }
            }
        } else if ("content".equals(uri?.scheme, ignoreCase = true)) {
            // A plain content URI is queried directly, while a file URI already holds the path.
            imagePath = getImagePath(uri, null)
        } else if ("file".equals(uri?.scheme, ignoreCase = true)) {
            imagePath = uri?.path
        }
        renderImage(imagePath)
    }

    /**
     * A null path, as from an unknown document provider or an empty query, ends with a toast and
     * no upload.
     */
    private fun renderImage(imagePath: String?) {
        if (imagePath != null) {
            val bitmap = BitmapFactory.decodeFile(imagePath)
            encodeImage = encodeImageBase64(bitmap)
            uploadImage()
        } else {
            Toast.makeText(this, "ImagePath is null", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns the _data column of the first row, or null when the URI is null, the query gives no
     * cursor or the cursor has no rows; a returned cursor is closed before returning.
     */
    private fun getImagePath(uri: Uri?, selection: String?): String? {
        var path: String? = null
        var cursor: Cursor? = null
        if (uri != null) {
            cursor = contentResolver.query(uri, null, selection, null, null)
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            }
            cursor.close()
        }
        return path
    }

    /**
     * Compresses at JPEG quality 100, Base64-encodes without line breaks and adds the data-URI
     * header; the upload body carries the whole string.
     */
    private fun encodeImageBase64(bmp: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val imageBytes = baos.toByteArray()
        val str: String = Base64.encodeToString(imageBytes, Base64.NO_WRAP)
        val encodedImage = "data:image/png;base64,$str"
        return encodedImage
    }

    /**
     * Builds a new socket on every call and does not close the previous one here, so endChat has
     * to run before a repeat call. A URISyntaxException is swallowed, leaving mSocket as it was.
     * Listeners go on names suffixed with userID, then joinRoom, chat.unread and chat.history are
     * emitted in that order.
     */
    fun startChat() {

        try {
            mSocket = IO.socket(ServerConfig.socketUrl)
        } catch (e: URISyntaxException) {
        }

        mSocket!!.connect()
        mSocket!!.on("message."+userID, onNewMessage)
        mSocket!!.on("chat.history."+userID, onHistoryMessage)
        mSocket!!.on("chat.unread."+userID, onGetTotalChat)
        val joinRoom = JSONObject()
        try {
            joinRoom.put("sender", Username)
            joinRoom.put("room", userID)
            Log.e("TAG", "startChat Hotel ID : $IdHotel")
            joinRoom.put("hotelCode", IdHotel)
            joinRoom.put("accessToken", accessToken)
            mSocket!!.emit("joinRoom", joinRoom)
            Log.e(TAG, "Join : ${logSafe(joinRoom)}")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Log.i(TAG, "onCreate: $hasConnection")
        hasConnection = true
        Log.i(TAG, "onCreate: $Username Connected")

        //chat history
        val chatHistory = JSONObject()
        try {
            // History asks for page 0 with 20 messages, both numbers sent as strings; this request
            // is emitted last, after chat.unread.
            chatHistory.put("limit", "20")
            chatHistory.put("pageNumber", "0")
            chatHistory.put("userId", userID)
            chatHistory.put("hotelCode", IdHotel)
            chatHistory.put("accessToken", accessToken)

            Log.e(TAG, "CHAT HISTORY : ${logSafe(chatHistory)}")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        //chat.unread TOTAL CHAT
        val chatUnread = JSONObject()
        try {
            chatUnread.put("userId", userID)
            chatUnread.put("hotelCode", IdHotel)
            chatUnread.put("accessToken", accessToken)

            mSocket!!.emit("chat.unread", chatUnread)
            Log.e("TAG", "chat.unread : ${logSafe(chatUnread)}")
        } catch (e: JSONException) {
            e.printStackTrace()
        }


        Log.i(TAG, "CHAT HISTORY: 1" + mSocket!!.emit("chat.history", chatHistory))
    }

    /**
     * Leaves the current room by emitting joinRoom without a hotelCode, then disconnects,
     * unregisters the message and history listeners and clears the adapter.
     */
    fun endChat() {
        //DISCONNECT SOCKET
        val joinRoom = JSONObject()
        try {
            joinRoom.put("sender", Username)
            joinRoom.put("room", userID)
            joinRoom.put("accessToken", accessToken)

            mSocket!!.emit("joinRoom", joinRoom)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        mSocket!!.disconnect()
        mSocket!!.off("message."+userID, onNewMessage)
        mSocket!!.off("chat.history."+userID, onHistoryMessage)
        messageAdapter!!.clear()
    }

    /**
     * An open expanded image is closed first. Otherwise SIP is torn down, directReservation is
     * cleared and MainActivity restarts in a new task. super.onBackPressed is not called and
     * isFinishing is true only once finish has been called, so the socket teardown below runs only
     * if the activity was already finishing.
     */
    override fun onBackPressed() {
        when {
            rlImageExpaded.visibility == View.VISIBLE -> {
                rlImageExpaded.visibility = View.INVISIBLE
            }
            else -> {
                clearEndpoint()
                if (isFinishing()) {
                    Log.i(TAG, "onDestroy: ")
                    val leaveRoom = JSONObject()
                    try {
                        leaveRoom.put("sender", Username)
                        leaveRoom.put("room", userID)
                        leaveRoom.put("accessToken", accessToken)

                        mSocket!!.emit("joinRoom", leaveRoom)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    //DISCONNECT SOCKET
                    mSocket!!.disconnect()
                    mSocket!!.off("message."+userID, onNewMessage)
                    mSocket!!.off("chat.history."+userID, onHistoryMessage)
                    Username = ""
                    messageAdapter!!.clear()
                } else {
                    Log.i(TAG, "onDestroy: is rotating.....")
                }


                val preferences2 : SharedPreferences
                preferences2 = getSharedPreferences("directReservation", Context.MODE_PRIVATE)
                val editor: SharedPreferences.Editor = preferences2.edit()
                editor.clear()
                editor.commit()

                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)

            }
        }
    }

    /**
     * Emits the given text as a chat message from the stored Username; used by sendServiceChat and
     * needs startChat to have run, since mSocket is dereferenced with !!.
     */
    public fun sendMessageManual(username: String, txt: String) {
        val sendMessage = JSONObject()
        try {
            sendMessage.put("content", txt)
            sendMessage.put("sender", Username)
            sendMessage.put("room", userID)
            sendMessage.put("tipe", "chat")
            sendMessage.put("accessToken", accessToken)
            Log.e(TAG, "DATA : ${logSafe(sendMessage)}")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.i(TAG, "sendMessage: 1" + mSocket!!.emit("sendmessage", sendMessage))
    }

    /**
     * Turns a pending order in chatOrder into one chat message. Example: room 101, kategori
     * Laundry, nameItem1 Shirt with qtyItem1 2, other quantities 0 and no comment give the lines
     * Room Number : 101, Laundry and - Shirt (Qty: 2). Items with quantity 0 are left out, and
     * without a room number the first line is dropped.
     */
    fun sendServiceChat() {
        //PUSH MESSAGE WITH ROOM
        val roomNumber = getSharedPreferences("dataRoom", Context.MODE_PRIVATE).getString("RoomNumber", "-").toString()

        val preferences3 : SharedPreferences
        preferences3 = getSharedPreferences("chatOrder", Context.MODE_PRIVATE)

        kategori  = preferences3.getString("kategori", "").toString()
        if (kategori!="") {
            nameItem1 = preferences3.getString("nameItem1", "").toString()
            nameItem2 = preferences3.getString("nameItem2", "").toString()
            nameItem3 = preferences3.getString("nameItem3", "").toString()
            nameItem4 = preferences3.getString("nameItem4", "").toString()
            nameItem5 = preferences3.getString("nameItem5", "").toString()
            nameItem6 = preferences3.getString("nameItem6", "").toString()
            nameItem7 = preferences3.getString("nameItem7", "").toString()
            nameItem8 = preferences3.getString("nameItem8", "").toString()
            // Quantities are stored as strings and parsed with toInt; 0 means the item was not
            // ordered.
            qtyItem1 = preferences3.getString("qtyItem1", "0").toString().toInt()
            qtyItem2 = preferences3.getString("qtyItem2", "0").toString().toInt()
            qtyItem3 = preferences3.getString("qtyItem3", "0").toString().toInt()
            qtyItem4 = preferences3.getString("qtyItem4", "0").toString().toInt()
            qtyItem5 = preferences3.getString("qtyItem5", "0").toString().toInt()
            qtyItem6 = preferences3.getString("qtyItem6", "0").toString().toInt()
            qtyItem7 = preferences3.getString("qtyItem7", "0").toString().toInt()
            qtyItem8 = preferences3.getString("qtyItem8", "0").toString().toInt()
            comment = preferences3.getString("comment", "").toString()


            val one : String
            if (qtyItem1 != 0) {
                one = "- $nameItem1 (Qty: $qtyItem1)\n"
            } else {
                one = ""
            }
            val two : String
            if (qtyItem2 != 0) {
                two = "- $nameItem2 (Qty: $qtyItem2)\n"
            } else {
                two = ""
            }
            val three : String
            if (qtyItem3 != 0) {
                three = "- $nameItem3 (Qty: $qtyItem3)\n"
            } else {
                three = ""
            }
            val four : String
            if (qtyItem4 != 0) {
                four = "- $nameItem4 (Qty: $qtyItem4)\n"
            } else {
                four = ""
            }
            val five : String
            if (qtyItem5 != 0) {
                five = "- $nameItem5 (Qty: $qtyItem5)\n"
            } else {
                five = ""
            }
            val six : String
            if (qtyItem6 != 0) {
                six = "- $nameItem6 (Qty: $qtyItem6)\n"
            } else {
                six = ""
            }
            val seven : String
            if (qtyItem7 != 0) {
                seven = "- $nameItem7 (Qty: $qtyItem7)\n"
            } else {
                seven = ""
            }
            val eight : String
            if (qtyItem8 != 0) {
                eight = "- $nameItem8 (Qty: $qtyItem8)\n"
            } else {
                eight = ""
            }
            val ket : String
            if (comment != "") {
                ket = "\n$comment"
            } else {
                ket = ""
            }

            if (roomNumber!="-") {
                sendMessageManual(Username!!, "Room Number : $roomNumber\n$kategori\n$one$two$three$four$five$six$seven$eight$ket")
            } else {
                sendMessageManual(Username!!, "$kategori\n$one$two$three$four$five$six$seven$eight$ket")
            }

            rlNoMessage.visibility = View.INVISIBLE

            val preferences6 : SharedPreferences
            preferences6 = getSharedPreferences("chatOrder", Context.MODE_PRIVATE)
            val editor2 : SharedPreferences.Editor = preferences6.edit()
            // Clearing chatOrder also removes the accessToken, hotelId and hotelName that onCreate
            // reads, so the next start falls back to the login token.
            editor2.clear()
            editor2.commit()
        }


    }

    /**
     * Stops the timer and SIP in every case; the room leave, disconnect and listener removal run
     * only when finishing, so a configuration change keeps the socket. mSocket is used with ?. so
     * a chat never started is skipped, while messageAdapter!! still needs init to have run.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(runnableTime)

        clearEndpoint()

        if (isFinishing()) {
            Log.i(TAG, "onDestroy: ")
            val leaveRoom = JSONObject()
            try {
                leaveRoom.put("sender", Username)
                leaveRoom.put("room", userID)
                leaveRoom.put("accessToken", accessToken)

                mSocket?.emit("joinRoom", leaveRoom)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            //DISCONNECT SOCKET
            mSocket?.disconnect()
            mSocket?.off("message."+userID, onNewMessage)
            mSocket?.off("chat.history."+userID, onHistoryMessage)
            Username = ""
            messageAdapter!!.clear()
        } else {
            Log.i(TAG, "onDestroy: is rotating.....")
        }
    }

    /**
     * The account is shut down before its library is destroyed, and both fields are nulled so
     * repeated calls do nothing.
     */
    fun clearEndpoint() {
        acc?.shutdown()
        acc = null
        endpoint?.libDestroy()
        endpoint = null
    }

    /**
     * Recreates the whole SIP stack for every call: audio permission is requested, any old
     * endpoint is destroyed, a new one is created and started, and an account sip:<userID>@<host>
     * dials sip:<targetSIP>@<host>. For a base URL with host h and user 7, target 200 gives
     * sip:7@h calling sip:200@h.
     */
    fun call(targetSIP: String) {
        requestAudioPermissions()
        clearEndpoint()
        endpoint = Endpoint().apply {
            libCreate()
            libStart()
        }
        // The SIP exchange is the hotel server's host.
        val host = Uri.parse(ServerConfig.baseUrl).host
        acc = VoiceAccount().apply { create(AccountConfig().apply { idUri = "sip:$userID@$host" }) }
        call = VoiceCalling(acc!!)
        call.makeCall("sip:$targetSIP@$host", CallOpParam())
    }


    //LISTENER

    var onHistoryMessage: Emitter.Listener = HistoryMessageListener(this)
    /**
     * Stored as fields so that endChat and onDestroy pass to off() the same instances that
     * startChat passed to on(), since the emitter removes a listener by instance; each is built
     * with this activity when the activity is constructed.
     */
    var onNewMessage: Emitter.Listener = NewMessageListener(this)
    var onGetTotalChat: Emitter.Listener = TotalChatListener(this)

}

package com.garlevio.mrahotel.book

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.format.DateUtils
import android.transition.TransitionInflater
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.data.api.ServerConfig
import com.garlevio.mrahotel.data.chat.ApiChatFactory
import com.garlevio.mrahotel.model.GetNotificationResponse
import com.garlevio.mrahotel.model.GetPoinResponse
import com.garlevio.mrahotel.model.PayloadResponse
import com.garlevio.mrahotel.model.SessionResponse
import com.garlevio.mrahotel.model.room.RoomRequest
import com.garlevio.mrahotel.model.room.RoomResponse
import com.garlevio.mrahotel.signin.SignInActivity
import com.garlevio.mrahotel.ui.account.promotion.PromotionActivity
import com.garlevio.mrahotel.ui.account.updateprofile.UpdateProfileActivity
import com.garlevio.mrahotel.ui.book.room.RoomActivity
import com.garlevio.mrahotel.ui.chat.socketIO.ChatSocketIOActivity
import com.garlevio.mrahotel.ui.notification.NotificationActivity

import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter

import java.time.Instant
import java.time.YearMonth
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.WeekFields

import java.net.URISyntaxException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_book.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response

class BookFragment : Fragment() {
    private val c = Calendar.getInstance()
    private var year = c[Calendar.YEAR]
    private var month = c[Calendar.MONTH]
    private var day = c[Calendar.DAY_OF_MONTH]
    private var checkOutDate: Calendar? = null
    private var progressDialog: ProgressDialog? = null
    internal val api = ApiFactory.apiService
    private val apiChat = ApiChatFactory.apiService
    private var userID = ""
    private var accessToken = ""
    var Username: String? = ""
    private lateinit var txtName: TextView
    val currentMonth = YearMonth.now()
    val firstMonth = currentMonth.minusMonths(10)
    val lastMonth = currentMonth.plusMonths(10)
    val firstDayOfWeek = WeekFields.of(Locale.getDefault()).firstDayOfWeek
    private var listListHotel = ArrayList<PayloadResponse>()
    var hotelName: ArrayList<String> = ArrayList()
    var hotelId: ArrayList<String> = ArrayList()
    private lateinit var rlUpdatePassword: RelativeLayout
    private lateinit var txtTotalNotif: TextView
    private lateinit var txtTotalNotifSmall: TextView
    private lateinit var txtTotalNotifMax: TextView
    private lateinit var txtTotalChat: TextView
    private lateinit var txtTotalChatSmall: TextView
    private lateinit var txtTotalChatMax: TextView
    private var pointMember = 0
    var apiKeyHotel: String? = ""
    var IdHotel: String? = ""
    var namaHotel: String? = ""
    private var isLogin: Boolean = false
    private lateinit var rlRoot: FrameLayout
    private lateinit var txtDesc3: TextView
    private lateinit var txtDesc2: TextView
    private lateinit var txtDesc1: TextView

    //SocketGetTotalChat
    private var mSocket: Socket? = null
    var onGetTotalChat: Emitter.Listener = object : Emitter.Listener {
        override fun call(vararg args: Any?) {
            Log.e("TAG", "getUnreadTotal : " + args[0].toString())

            var jsonObject = JSONObject(args[0].toString())

            var totalChat = jsonObject.getString("result").toInt()

            if (totalChat > 5) {
                bookContext.getSharedPreferences("userLogin", Context.MODE_PRIVATE).edit().apply {
                    putString("TOTAL_CHAT", "5")
                    apply()
                }
            } else if (totalChat < 0) {
                bookContext.getSharedPreferences("userLogin", Context.MODE_PRIVATE).edit().apply {
                    putString("TOTAL_CHAT", "0")
                    apply()
                }
            } else {
                bookContext.getSharedPreferences("userLogin", Context.MODE_PRIVATE).edit().apply {
                    putString("TOTAL_CHAT", totalChat.toString())
                    apply()
                }
            }
            activity?.runOnUiThread { showTotalChat() }
        }
    }
    var onNewMessage: Emitter.Listener = object : Emitter.Listener {
        override fun call(vararg args: Any?) {

            Log.e("TAG", "getNewMessage : " + args[0].toString())

            var jsonObject = JSONObject(args[0].toString())

            var totalChat = bookContext.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                .getString("TOTAL_CHAT", "0")
            if (totalChat != null) {
                val withoutFirstQuote = totalChat.replaceFirst("\"", "", false)
                val withoutSecondQuote = withoutFirstQuote.replaceFirst("\"", "", false)
                var countText = withoutSecondQuote.replaceAfterLast("\"", "")
                countText = countText.replaceFirst("\"", "", false)
                countText = countText.replaceAfterLast("\"", "")

                val newChat = countText.toInt().plus(1)

                bookContext.getSharedPreferences("userLogin", Context.MODE_PRIVATE).edit().apply {
                    putString("TOTAL_CHAT", newChat.toString())
                    apply()
                }
            }
            activity?.runOnUiThread { showTotalChat() }
        }
    }

    private lateinit var rlStartDate: RelativeLayout
    private lateinit var rlEndDateButton: RelativeLayout
    private lateinit var llHotelList: LinearLayout
    internal lateinit var txtHotelName: TextView
    private lateinit var iconDropDown: ImageView
    private var dataListHotel: List<PayloadResponse>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        exitTransition = TransitionInflater.from(
            requireContext()
        ).inflateTransition(R.transition.fade)
        enterTransition = TransitionInflater.from(
            requireContext()
        ).inflateTransition(R.transition.fade)
        progressDialog = ProgressDialog(context)
        bookContext = context!!
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreate(savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_book, container, false)
        val btnStartDate1 = rootView.btnStartDate1
        val btnEndDate = rootView.btnEndDate
        val txtInfoStartDate = rootView.txtInfoStartDate
        val btnStartDate2 = rootView.btnStartDate2
        val btnEndDate2 = rootView.btnEndDate2
        val txtInfoEndDate = rootView.txtInfoEndDate
        val btnChat = rootView.btnChat
        val btnPoint = rootView.btnPoint
        val btnNotification = rootView.btnNotification
        val btnReserve = rootView.btnReserve
        txtName = rootView.txtName
        txtTotalChat = rootView.txtTotalChat
        txtTotalNotif = rootView.txtTotalNotif
        txtTotalNotifSmall = rootView.txtTotalNotifSmall
        txtTotalChatSmall = rootView.txtTotalChatSmall
        txtTotalNotifMax = rootView.txtTotalNotifMax
        txtTotalChatMax = rootView.txtTotalChatMax
        rlRoot = rootView.rlRoot
        txtDesc3 = rootView.txtDesc3
        txtDesc2 = rootView.txtDesc2
        txtDesc1 = rootView.txtDesc1
        rlUpdatePassword = rootView.rlUpdatePassword
        rlStartDate = rootView.rlStartDate
        rlEndDateButton = rootView.rlEndDateButton
        llHotelList = rootView.llHotelList
        txtHotelName = rootView.txtHotelName
        iconDropDown = rootView.iconDropDown

        context!!.getSharedPreferences("updatePassword", Context.MODE_PRIVATE).edit().apply {
            clear()
            commit()
        }

        getListHotel()

        llHotelList.setOnClickListener { view ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showPopupHotelList(view)
            }
        }

        rlUpdatePassword.setOnClickListener {
            activity?.apply {
                startActivity(Intent(this, UpdateProfileActivity::class.java))
            }
            context!!.getSharedPreferences("updatePassword", Context.MODE_PRIVATE).edit().apply {
                putString("updateStatus", "true")
                commit()
            }
            rlUpdatePassword.visibility = View.GONE
        }

        val sharedPreferences = activity!!.getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        val homeBg = sharedPreferences.getString("homeBg", "-")
        if (homeBg != "-") {
            Glide.with(context!!)
                .load(homeBg)
                .into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        rlRoot.background = resource
                        rlRoot.visibility = View.VISIBLE
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        rlRoot.setBackgroundResource(R.mipmap.example_room)
                        rlRoot.visibility = View.VISIBLE
                    }
                })
        }
        val ckInPeriod = sharedPreferences.getString("homeDescription", "Check in Periode on May Until June 2022")
        val bonusPoint = sharedPreferences.getString("homeSubtitle", "BONUS ON POINTS")
        val get50 = sharedPreferences.getString("homeTitle", "GET A 50%")
        txtDesc1.setText(ckInPeriod)
        txtDesc2.setText(bonusPoint)
        txtDesc3.setText(get50)


        txtDesc2.setOnClickListener {
            activity!!.getSharedPreferences("Promotion", Context.MODE_PRIVATE).edit().apply {
                putString("apiKey", apiKeyHotel)
                commit()
            }
            activity?.apply {
                startActivity(Intent(this, PromotionActivity::class.java))
            }
        }

        txtDesc3.setOnClickListener {
            activity!!.getSharedPreferences("Promotion", Context.MODE_PRIVATE).edit().apply {
                putString("apiKey", apiKeyHotel)
                commit()
            }
            activity?.apply {
                startActivity(Intent(this, PromotionActivity::class.java))
            }
        }

        val room = activity!!.getSharedPreferences("room", Context.MODE_PRIVATE)
        val editor = room.edit()

        val expired = activity!!.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
            .getString("expired", " ")
        Log.e("TAG", "[BookFragment] - expired : "+expired)
        if (expired != " "){
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = sdf.parse(expired.toString())
            if (System.currentTimeMillis() < date.time) {
                txtName.text = "Guest"
                val myProfile = activity!!.getSharedPreferences("myProfile", Context.MODE_PRIVATE)
                if (myProfile != null) {
                    isLogin = true
                    txtName.text = myProfile.getString("name", "")
                    Username = myProfile.getString("name", "")
                    getStatusPassword()
                    val userLogin =
                        context!!.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                    accessToken = userLogin.getString("accessToken", " ").toString()
                    userID = userLogin.getString("userId", "").toString()

                    val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                        .withZone(ZoneOffset.UTC)

                    val instant = Instant.now()

                    val sessionRequest = SessionResponse()
                    sessionRequest.userId = userID
                    sessionRequest.timestamp = dateFormat.format(instant)
                    val roomRequest = RoomRequest()
                    roomRequest.session = sessionRequest
                    getPoinMember(roomRequest, accessToken.toString())

                    getTotalNotification(roomRequest, accessToken.toString())

                    //startSocketIO
                    try {
                        mSocket = IO.socket(ServerConfig.socketUrl)
                    } catch (e : URISyntaxException) {
                    }
                    mSocket!!.connect()

                    //emitterListener
                    mSocket!!.on("chat.unread." + this.userID, onGetTotalChat)
                    mSocket!!.on("message." + this.userID, onNewMessage);

                    //emitterRoom
                    try {
                        val jsonObject = JSONObject()
                        jsonObject.put("sender", this.Username)
                        jsonObject.put("room", this.userID)
                        jsonObject.put("accessToken", this.accessToken)
                        mSocket!!.emit("joinRoom", jsonObject)
                        Log.e("TAG", "Join : " + this.userID)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    //emitterCheckTotalUnread
                    try {
                        val jsonObject = JSONObject()
                        jsonObject.put("userId", this.userID)
                        jsonObject.put("accessToken", this.accessToken)
                        mSocket!!.emit("chat.unread", jsonObject)
                        Log.e("TAG", "chat.unread : " + this.userID)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    txtName.text = "Guest"
                    isLogin = false
                }
            }else{
                txtName.text = "Guest"
                context?.getSharedPreferences("myProfile", Context.MODE_PRIVATE)?.edit()?.apply {
                    clear()
                    commit()
                }
                context?.getSharedPreferences("userLogin", Context.MODE_PRIVATE)?.edit()?.apply {
                    clear()
                    commit()
                }
            }
        } else {
            txtName.text = "Guest"
        }

        btnChat.setOnClickListener {
            context!!.getSharedPreferences("service", Context.MODE_PRIVATE).edit().apply {
                clear()
                commit()
            }
            if (txtName.text.toString() == "Guest") {
                goToLogin()
            } else {
                activity!!.getSharedPreferences("chatOrder", Context.MODE_PRIVATE).edit().apply {
                    clear()
                    commit()
                }
                goToChat()
                txtTotalChat.visibility = View.GONE
                txtTotalChatSmall.visibility = View.GONE
                txtTotalChatMax.visibility = View.GONE
            }
        }

        btnPoint.setOnClickListener {
            showPoint()
        }

        btnNotification.setOnClickListener {
            context!!.getSharedPreferences("service", Context.MODE_PRIVATE).edit().apply {
                clear()
                commit()
            }
            if (txtName.text.toString() == "Guest") {
                goToLogin()
            } else {
                goToNotification()
                txtTotalNotif.visibility = View.GONE
                txtTotalNotifSmall.visibility = View.GONE
                txtTotalNotifMax.visibility = View.GONE
            }
        }

        btnReserve.setOnClickListener {
            goToRoomAvailable()
        }

        rlStartDate.setOnClickListener {
            activity!!.getSharedPreferences("room", Context.MODE_PRIVATE).edit().apply {
                btnStartDate1.setVisibility(View.VISIBLE)
                btnStartDate2.setVisibility(View.GONE)
                btnEndDate.setVisibility(View.GONE)
                btnEndDate2.setVisibility(View.GONE)
                txtInfoStartDate.setText("Check In")
                txtInfoEndDate.setText("Check Out")
                loadingOn()
                var selectedCalendar = c
                val cYear = selectedCalendar.get(Calendar.YEAR)
                var cMonth = selectedCalendar.get(Calendar.MONTH) + 1
                val monthSD = cMonth.toString()

                fun dialogDatePicker(monthParse: String) {
                    val datePickerDialog = DatePickerDialog(
                        context,
                        { _, year, monthOfYear, dayOfMonth ->
                            val myMonth = monthOfYear + 1
                            btnStartDate1.setVisibility(View.GONE)
                            val sl = Locale.getDefault()
                            val cc = Calendar.getInstance(sl).apply {
                                firstDayOfWeek = Calendar.MONDAY
                            }
                            this@BookFragment.year = year
                            month = myMonth - 1
                            day = dayOfMonth
                            checkOutDate = null

                            cc.set(year, month, day)

                            val sdf = SimpleDateFormat("yyyy-MM-dd")
                            val sdf2 = SimpleDateFormat("d MMM yyyy")
                            val formattedStartDate = sdf.format(cc.time)
                            val formattedEndDate = sdf2.format(cc.time)
                            val dayOfWeek = cc.get(Calendar.DAY_OF_WEEK)

                            val days = context!!.resources.getStringArray(R.array.dayOfWeek)
                            val dayString = days[dayOfWeek - 1]

                            editor.putString("startDate", formattedStartDate)
                            editor.putString("startDateFormat", formattedEndDate)
                            editor.commit()

                            txtInfoStartDate.setText("Check In:")
                            btnStartDate2.setVisibility(View.VISIBLE)
                            btnStartDate2.setText(dayString + "\n" + day)

                            selectedCalendar = cc

                            var cMonthEnd = 0
                            if (myMonth == 12){
                                cMonthEnd = 1
                            } else {
                                cMonthEnd = myMonth + 1
                            }
                            val monthEnd = cMonthEnd.toString()

                            fun getDataPicker() {
                                val sl = Locale.getDefault();
                                val c = Calendar.getInstance(sl).apply {
                                    firstDayOfWeek = Calendar.MONDAY
                                    if(month == 12){
                                        set(year + 1, 1, 1)
                                    } else {
                                        set(year, myMonth, 1)
                                    }
                                }

                                fun dialogDatePickerEnd(monthParse: String) {
                                    val datePickerDialogEnd = DatePickerDialog(
                                        context, { _, year, monthOfYear, dayOfMonth ->
                                            c.set(year, monthOfYear, dayOfMonth)
                                            selectedCalendar = c
                                            checkOutDate = c

                                            val sdfEnd = SimpleDateFormat("yyyy-MM-dd")
                                            val sdf2End = SimpleDateFormat("d MMM yyyy")
                                            val formattedEndDate = sdfEnd.format(c.time)
                                            val formattedEndDate2 = sdf2End.format(c.time)
                                            val dayOfWeekEnd = c.get(Calendar.DAY_OF_WEEK)

                                            val daysEnd =
                                                context!!.resources.getStringArray(R.array.dayOfWeek)
                                            val dayStringEnd = daysEnd[dayOfWeekEnd - 1]

                                            editor.putString("endDate", formattedEndDate)
                                            editor.putString("endDateFormat", formattedEndDate2)
                                            editor.commit()

                                            btnEndDate.visibility = View.GONE
                                            btnEndDate2.visibility = View.VISIBLE
                                            btnEndDate2.setText(dayStringEnd + "\n" + dayOfMonth)
                                            txtInfoEndDate.setText("Check Out:")

                                        }, year, month, day
                                    )
                                    if(myMonth == 12)  {
                                        datePickerDialogEnd.datePicker.minDate = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS
                                        datePickerDialogEnd.datePicker.maxDate = c.timeInMillis
                                    }else{
                                        datePickerDialogEnd.datePicker.minDate = System.currentTimeMillis() - 1000
                                        datePickerDialogEnd.datePicker.maxDate = c.timeInMillis
                                    }
                                    datePickerDialogEnd.show()
                                    val textMonthView = datePickerDialogEnd.findViewById(Resources.getSystem().getIdentifier("month", "id", "android")) as? TextView
                                    loadingOff()
                                    textMonthView?.setText(monthParse)
                                }

                                val result = SimpleDateFormat("dd/MM/yyyy").parse(day.toString() + "/" + monthEnd + "/" + year)

                                val sdfstart = SimpleDateFormat("MMMM")
                                sdfstart.setLenient(true)
                                val mm = sdfstart.format(result)

                                if (myMonth == 12){
                                    dialogDatePickerEnd(mm)
                                }
                                else if (myMonth == 1 || myMonth == 3 || myMonth == 5 || myMonth == 7 || myMonth == 8 ||
                                    myMonth == 10 || myMonth == 12) {
                                    c.set(year, myMonth, day)
                                    c.add(Calendar.MONTH, +2)
                                    selectedCalendar = c
                                    dialogDatePickerEnd(mm)
                                } else if (myMonth == 2) {
                                    if (year % 4 == 0) {
                                        c.set(year, month, day)
                                        c.add(Calendar.DAY_OF_YEAR, +29)
                                        selectedCalendar = c
                                        dialogDatePickerEnd(mm)
                                    } else {
                                        c.set(year, month, day)
                                        c.add(Calendar.DAY_OF_YEAR, +28)
                                        selectedCalendar = c
                                        dialogDatePickerEnd(mm)
                                    }
                                } else {
                                    c.set(year, month, day)
                                    c.add(Calendar.DAY_OF_YEAR, +30)
                                    selectedCalendar = c
                                    dialogDatePickerEnd(mm)
                                }
                            }

                            if (myMonth == 12){
                                getDataPicker()
                            }
                            else if (myMonth == 1 || myMonth == 3 || myMonth == 5 || myMonth == 7 || myMonth == 8 ||
                                myMonth == 10 || myMonth == 12){
                                selectedCalendar.set(year, month, day)
                                selectedCalendar.add(Calendar.MONTH, +1)
                                loadingOff()
                            } else if (month == 2){
                                if (year % 4 == 0){
                                    selectedCalendar.set(year, month, day)
                                    selectedCalendar.add(Calendar.DAY_OF_YEAR, +28)
                                    loadingOff()
                                } else {
                                    selectedCalendar.set(year, month, day)
                                    selectedCalendar.add(Calendar.DAY_OF_YEAR, +27)
                                    loadingOff()
                                }
                            } else {
                                selectedCalendar.set(year, month, day)
                                selectedCalendar.add(Calendar.DAY_OF_YEAR, +29)
                                loadingOff()
                            }

                        }, cYear, month, day
                    )
                    datePickerDialog.show()
                    val textMonthView = datePickerDialog.findViewById(Resources.getSystem().getIdentifier("month", "id", "android")) as? TextView
                    loadingOff()
                    textMonthView?.setText(monthParse)
                }

                val result = SimpleDateFormat("dd/MM/yyyy").parse(day.toString() + "/" + monthSD + "/" + cYear)

                val sdf = SimpleDateFormat("MMMM")
                sdf.setLenient(true)
                val m = sdf.format(result)

                if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 ||
                    month == 10 || month == 12){
                    dialogDatePicker(m)
                } else if (month == 2){
                    if (cYear % 4 == 0){
                        dialogDatePicker(m)
                    } else {
                        dialogDatePicker(m)
                    }
                } else {
                    dialogDatePicker(m)
                }
            }
        }

        rlEndDateButton.setOnClickListener {
            activity!!.getSharedPreferences("room", Context.MODE_PRIVATE).edit().apply {
                txtInfoEndDate.setText("Check Out")
                btnEndDate2.setVisibility(View.VISIBLE)

                txtInfoEndDate.setText("Check Out:")
                loadingOn()
                val selectedCalendar = c
                val cYear = selectedCalendar.get(Calendar.YEAR)
                var cMonth = selectedCalendar.get(Calendar.MONTH) + 1
                val monthSD = cMonth.toString()

                fun dialogDatePicker(monthParse: String) {
                    val datePickerDialogEnd = DatePickerDialog(
                        context,
                        { _, year, monthOfYear, dayOfMonth ->
                            val myMonth = monthOfYear + 1
                            val sl = Locale.getDefault()

                            val cc = Calendar.getInstance(sl).apply {
                                firstDayOfWeek = Calendar.MONDAY
                            }
                            Log.e("TAG", "DATE ENDDDDD :"+myMonth)
                            cc.set(year, monthOfYear, dayOfMonth)
                            checkOutDate = cc

                            val sdfEnd = SimpleDateFormat("yyyy-MM-dd")
                            val sdf2End = SimpleDateFormat("d MMM yyyy")
                            val formattedEndDate = sdfEnd.format(cc.time)
                            val formattedEndDate2 = sdf2End.format(cc.time)
                            val dayOfWeekEnd = cc[Calendar.DAY_OF_WEEK]

                            val days = context!!.resources.getStringArray(R.array.dayOfWeek)
                            val dayString = days[dayOfWeekEnd - 1]

                            editor.putString("endDate", formattedEndDate)
                            editor.putString("endDateFormat", formattedEndDate2)
                            editor.commit()

                            btnEndDate.visibility = View.GONE
                            txtInfoEndDate.setText("Check Out:")
                            btnEndDate2.setText(dayString + "\n" + dayOfMonth)
                            Log.e("TAG", "DATE ENDDDDD :"+monthParse)

                        }, year, month, day
                    )

                    if (monthParse == "February"){
                        if (cYear % 4 == 0){
                            datePickerDialogEnd.datePicker.minDate = System.currentTimeMillis() - 1000
                            datePickerDialogEnd.datePicker.maxDate = c.timeInMillis + 29 * DateUtils.DAY_IN_MILLIS
                        } else{
                            datePickerDialogEnd.datePicker.minDate = System.currentTimeMillis() - 1000
                            datePickerDialogEnd.datePicker.maxDate = c.timeInMillis + 28 * DateUtils.DAY_IN_MILLIS
                        }
                    }
                    else if (monthParse == "January" || monthParse == "March" || monthParse == "May" || monthParse == "July" || monthParse == "August" ||
                        monthParse == "October" || monthParse == "December") {
                        datePickerDialogEnd.datePicker.minDate = System.currentTimeMillis() - 1000
                        datePickerDialogEnd.datePicker.maxDate = c.timeInMillis + 30 * DateUtils.DAY_IN_MILLIS
                    }else {
                        datePickerDialogEnd.datePicker.minDate = System.currentTimeMillis() - 1000
                        datePickerDialogEnd.datePicker.maxDate = c.timeInMillis + 30 * DateUtils.DAY_IN_MILLIS
                    }
                    datePickerDialogEnd.show()
                    val textMonthView = datePickerDialogEnd.findViewById(Resources.getSystem().getIdentifier("month", "id", "android")) as? TextView
                    loadingOff()
                    textMonthView?.setText(monthParse)
                }
                val result = SimpleDateFormat("dd/MM/yyyy").parse(day.toString() + "/" + monthSD + "/" + cYear)

                val sdf = SimpleDateFormat("MMMM")
                sdf.setLenient(true)
                val m = sdf.format(result)

                if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 ||
                    month == 10 || month == 12){
                    dialogDatePicker(m)
                } else if (month == 2){
                    if (cYear % 4 == 0){
                        dialogDatePicker(m)
                    } else {
                        dialogDatePicker(m)
                    }
                } else {
                    dialogDatePicker(m)
                }
            }
        }

        val animation: Animation = AnimationUtils.loadAnimation(
            context,
            R.anim.shake_animation
        )
        rootView.circle_status_user.startAnimation(animation)
        return rootView
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun showPopupHotelList(v: View) {
        val popup = PopupMenu(context, v)
        var i = 0
        val count = listListHotel.size - 1

        if (count >= 0) do {
            popup.menu.add(0, i, i, "" + listListHotel[i].hotelName)
            i++;
        } while (i - 1 != count)
        val clicklistener = PopupMenu.OnMenuItemClickListener { item ->
            txtHotelName.setText("" + listListHotel[item.itemId].hotelName)
            apiKeyHotel = "" + listListHotel[item.itemId].apiKey
            IdHotel = "" + listListHotel[item.itemId].hotelId
            namaHotel = "" + listListHotel[item.itemId].hotelName
            Log.e("TAG", "API KEY updated")
            activity!!.getSharedPreferences("Promotion", Context.MODE_PRIVATE).edit().apply {
                putString("apiKey", "" + listListHotel[item.itemId].apiKey)
                commit()
            }
            false
        }
        popup.setOnMenuItemClickListener(clicklistener)
        popup.show()
    }

    fun getListHotel() {
        val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        val instant = Instant.now()

        val jsonObjectSession = JSONObject()
        jsonObjectSession.put("userId", userID)
        jsonObjectSession.put("timestamp", dateFormat.format(instant))

        val jsonObjectPayload = JSONObject()
        jsonObjectPayload.put("chat", "false")

        val jsonObjectParmas = JSONObject()
        jsonObjectParmas.put("session", jsonObjectSession)
        jsonObjectParmas.put("payload", jsonObjectPayload)

        val jsonObjectString = jsonObjectParmas.toString()
        val requestBody =
            jsonObjectString.toRequestBody("application/json".toMediaTypeOrNull())
        GlobalScope.launch(Dispatchers.IO) {
            getListHotel(requestBody)
        }
    }

    fun onGetDataListHotel(data: List<PayloadResponse>) {
        hotelName.clear()
        hotelId.clear()
        listListHotel.clear()
        if (data.isEmpty()) {
            hotelName.add("No hotel available")
        } else {
            Log.e("TAG", "DATA MY REQUEST : " + data.size)
            if (data.size <= 1){
                iconDropDown.visibility = View.GONE
            }
            dataListHotel = data
//            assign value data from API to listListHotel
            listListHotel.clear()
            dataListHotel?.let { listListHotel.addAll(it) }
//            loop item to get name and id from list hotel
            listListHotel.forEach {
                it.hotelName?.let { name -> hotelName.add(name) }
                it.hotelId?.let { id -> hotelId.add(id) }
            }
        }
    }

    fun loadingOn() {
        progressDialog?.setMessage("Open Calendar...")
        progressDialog?.show()
    }

    fun loadingOff() {
        progressDialog?.dismiss()
    }

    fun Int.dpToPixels(context: Context) = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        context.resources.displayMetrics
    ).toInt()

    override fun onPause() {
        val expired = activity!!.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
            .getString("expired", " ")
        if (expired != " "){
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = sdf.parse(expired.toString())
            if (System.currentTimeMillis() < date.time) {
                val myProfile = activity!!.getSharedPreferences("myProfile", Context.MODE_PRIVATE)
                if (myProfile != null) {
                    val userLogin =
                        context!!.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                    accessToken = userLogin.getString("accessToken", " ").toString()
                    userID = userLogin.getString("userId", "").toString()
                    try {
                        mSocket!!.disconnect()
                        mSocket!!.off("chat.unread." + this.userID, onGetTotalChat)
                        mSocket!!.off("message." + this.userID, onNewMessage);
                    }catch (e : Exception){
                        Log.e("TAG", "ERROR : "+ e)
                    }
                }
            }
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        val expired = activity!!.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
            .getString("expired", " ")
        Log.e("TAG", "[BookFragment] - expired : "+ expired)
        if (expired != " ") {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = sdf.parse(expired.toString())
            if (System.currentTimeMillis() < date.time) {
                txtName.text = "Guest"
                val myProfile = activity!!.getSharedPreferences("myProfile", Context.MODE_PRIVATE)
                if (myProfile != null) {

                    isLogin = true
                    txtName.text = myProfile?.getString("name", "")
                    Username = myProfile.getString("name", "")
                    getStatusPassword()
                    val userLogin =
                        context!!.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
                    accessToken = userLogin.getString("accessToken", " ").toString()
                    userID = userLogin.getString("userId", "").toString()

                    val dateFormat =
                        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
                    val instant = Instant.now()
                    val sessionRequest = SessionResponse()
                    sessionRequest.userId = userID
                    sessionRequest.timestamp = dateFormat.format(instant)

                    val roomRequest = RoomRequest()
                    roomRequest.session = sessionRequest
                    getPoinMember(roomRequest, accessToken)

                    getTotalNotification(roomRequest, accessToken)
                } else {
                    txtName.text = "Guest"
                    isLogin = false
                }
            }else{
                txtName.text = "Guest"
                context?.getSharedPreferences("myProfile", Context.MODE_PRIVATE)?.edit()?.apply {
                    clear()
                    commit()
                }
                context?.getSharedPreferences("userLogin", Context.MODE_PRIVATE)?.edit()?.apply {
                    clear()
                    commit()
                }
            }
        } else {
            txtName.text = "Guest"
        }

    }

    fun getTotalNotif(userID: String, accessToken: String) {

        val jsonObject = JSONObject()
        jsonObject.put("userId", userID)
        jsonObject.put("accessToken", accessToken)

        val jsonRequest = jsonObject.toString()
        val requestBody =
            jsonRequest.toRequestBody("application/json".toMediaTypeOrNull())


        var response: Response<GetPoinResponse>? = null
        GlobalScope.launch(Dispatchers.IO) {
            try {

                response = api.getTotalNotif(requestBody)

                if (response?.isSuccessful!!) {
                    withContext(Dispatchers.Main) {
                        if (response?.body()?.result != "0") {
                            txtTotalNotif.visibility = View.VISIBLE
                            txtTotalChat.text = response?.body()?.result
                            for (i in 0..response?.body()?.result!!.toInt()) {
                                if (i == response?.body()?.result!!.toInt()) {
                                    if (i > 5) {
                                        txtTotalNotifMax.visibility = View.VISIBLE
                                        txtTotalNotifSmall.visibility = View.GONE
                                    } else if (i < 0) {
                                        txtTotalNotifMax.visibility = View.GONE
                                        txtTotalNotifSmall.visibility = View.GONE
                                    } else {
                                        txtTotalNotifMax.visibility = View.GONE
                                        txtTotalNotifSmall.visibility = View.VISIBLE
                                        txtTotalNotifSmall.text =i.toString()
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("TAG_TEST", e.toString())
            }
        }
    }

    fun showPoint() {
        val sharedPreferences =
            context!!.getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        val colorPrimary = sharedPreferences.getString("colorPrimary", "FF40C4FF")
        val dialogView = LayoutInflater.from(context).inflate(
            R.layout.dialog_point_info,
            null
        )

        val builder = context?.let {
            AlertDialog.Builder(it)
                .setView(
                    dialogView
                )
        }

        val alertDialog = builder?.show()

        val txtYourPoint = alertDialog?.findViewById<TextView>(R.id.txtYourPoint)
        txtYourPoint?.setText("Your Point : " + pointMember);

        if (colorPrimary != "FF40C4FF" && alertDialog != null) {
            val btnVerify = alertDialog.findViewById<Button>(R.id.btnVerify)
            btnVerify?.setBackgroundColor(Color.parseColor("#" + colorPrimary))
        }
        alertDialog?.findViewById<Button>(R.id.btnVerify)?.setOnClickListener {
            if (isLogin)
                alertDialog?.dismiss()
            else {
                goToLogin()
                alertDialog?.dismiss()
            }
        }
    }

    fun goToChat() {
        // No socket exists when the guest signed in after this view was made.
        mSocket?.disconnect()
        mSocket?.off("chat.unread." + this.userID, onGetTotalChat)
        mSocket?.off("message." + this.userID, onNewMessage);

        activity?.apply {
            startActivity(Intent(this, ChatSocketIOActivity::class.java))
        }
    }

    fun goToLogin(){
        activity?.apply {
            startActivity(Intent(this, SignInActivity::class.java))
        }
    }
    fun getStatusPassword() {
        val loginEmail = context!!.getSharedPreferences("loginEmail", Context.MODE_PRIVATE)
            .getString("emailorPhone", "0")

        val phoneNumber =
            context!!.getSharedPreferences("myProfile", Context.MODE_PRIVATE).getString("phoneNumber", "0")
        val jsonObjectParams = JSONObject()

        if (loginEmail == "0"){
            jsonObjectParams.put("emailOrTelp", phoneNumber)
        }else{
            jsonObjectParams.put("emailOrTelp", loginEmail)
        }

        val jsonRequest = jsonObjectParams.toString()
        val requestBody =
            jsonRequest.toRequestBody("application/json".toMediaTypeOrNull())

        var response: Response<GetPoinResponse>? = null
        GlobalScope.launch(Dispatchers.IO) {
            try {
                response = apiChat.checkUser(requestBody)
                if (response?.isSuccessful!!) {
                    withContext(Dispatchers.Main) {
                        if (response?.body()?.statusPassword != 0) {
                            rlUpdatePassword.visibility = View.VISIBLE
                        }
                    }
                }
            } catch (e: Exception) {
                    Log.e("TAG_TEST", e.toString())
            }
        }
    }
    fun getPoinMember(
        room: RoomRequest,
        accessToken: String
    ) {
        val jsonObjectSession = JSONObject()
        jsonObjectSession.put("userId", room.session?.userId)
        jsonObjectSession.put("timestamp", room.session?.timestamp)

        val jsonObject = JSONObject()
        jsonObject.put("session", jsonObjectSession)
        val jsonRequest = jsonObject.toString()
        val requestBody =
            jsonRequest.toRequestBody("application/json".toMediaTypeOrNull())


        var response: Response<GetPoinResponse>? = null
        GlobalScope.launch(Dispatchers.IO) {
            try {
                response = api.getPoinMember(requestBody, accessToken)
                if (response?.isSuccessful!!) {
                    withContext(Dispatchers.Main) {
                        txtName.text = response?.body()?.name

                        txtName.text = response?.body()?.name
                        Username = response?.body()?.name.toString()
                        pointMember = response?.body()?.point.toString().toInt()

                    }
                }
            } catch (e: Exception) {
                Log.e("TAG_TEST", e.toString())
            }
        }
    }
    fun getTotalNotification(
        room: RoomRequest,
        accessToken: String
    ) {
        val jsonObjectSession = JSONObject()
        jsonObjectSession.put("userId", room.session?.userId)
        jsonObjectSession.put("timestamp", room.session?.timestamp)

        val jsonObject = JSONObject()
        jsonObject.put("session", jsonObjectSession)
        val jsonRequest = jsonObject.toString()
        val requestBody =
            jsonRequest.toRequestBody("application/json".toMediaTypeOrNull())


        var response: Response<List<GetNotificationResponse>>? = null
        GlobalScope.launch(Dispatchers.IO) {
            try {
                response = api.getTotalNotification(requestBody, accessToken)
                if (response?.isSuccessful!!) {
                    withContext(Dispatchers.Main) {
                        var list = mutableListOf<GetNotificationResponse>()

                        response?.body()?.forEach{
                            if (it.status == "default")
                                list.add(it)
                        }
                        var total = list.size
                        if (total != 0){
                            txtTotalNotif.visibility = View.VISIBLE
                            txtTotalNotif.text = total.toString()
                            for (i in 0..list.size) {
                                if (i == list.size) {
                                    if (i > 5) {
                                        txtTotalNotifMax.visibility = View.VISIBLE
                                        txtTotalNotifSmall.visibility = View.GONE
                                    } else if (i < 0) {
                                        txtTotalNotifMax.visibility = View.GONE
                                        txtTotalNotifSmall.visibility = View.GONE
                                    } else {
                                        txtTotalNotifMax.visibility = View.GONE
                                        txtTotalNotifSmall.visibility = View.VISIBLE
                                        txtTotalNotifSmall.text =i.toString()
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("TAG_TEST", e.toString())
            }
        }
    }

    /** Shows the unread chat count stored in TOTAL_CHAT on the chat button, as the notification badge does. */
    fun showTotalChat() {
        val total = bookContext.getSharedPreferences("userLogin", Context.MODE_PRIVATE)
            .getString("TOTAL_CHAT", "0").toString().toInt()
        txtTotalChat.visibility = if (total > 0) View.VISIBLE else View.GONE
        txtTotalChat.text = total.toString()
        txtTotalChatMax.visibility = if (total > 5) View.VISIBLE else View.GONE
        txtTotalChatSmall.visibility = if (total in 1..5) View.VISIBLE else View.GONE
        txtTotalChatSmall.text = total.toString()
    }

    fun goToRoomAvailable() {
        activity!!.getSharedPreferences("room", Context.MODE_PRIVATE).edit().apply {
            val sd = Calendar.getInstance()
            sd.set(year, month, day)
            val ed = checkOutDate ?: Calendar.getInstance().apply { set(year, month, day + 1) }
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val sdf2 = SimpleDateFormat("d MMM yyyy")
            val formattedStartDate = sdf.format(sd.time)
            val formattedEndDate = sdf.format(ed.time)
            val formattedStartDate2 = sdf2.format(sd.time)
            val formattedEndDate2 = sdf2.format(ed.time)

            putString("startDate", formattedStartDate)
            putString("endDate", formattedEndDate)
            putString("startDateFormat", formattedStartDate2)
            putString("endDateFormat", formattedEndDate2)
            putString("guest", "1")
            putString("totalRoom", "1")
            putString("apiKey", apiKeyHotel)
            putString("hotelName", namaHotel)
            putString("hotelId", IdHotel)
            commit()
        }
        activity?.apply {
            startActivity(Intent(this, RoomActivity::class.java))
        }
    }

    fun goToNotification() {
        activity?.apply {
            startActivity(Intent(this, NotificationActivity::class.java))
        }
    }

    fun dialogError(msg: String) {
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton(
            "OK"
        ) { _, _ ->
        }
        builder.setMessage(msg)
        builder.show()
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var bookContext  : Context
        fun newInstance(): BookFragment {
            return BookFragment()
        }
    }
}

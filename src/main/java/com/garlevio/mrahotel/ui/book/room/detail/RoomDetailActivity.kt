/*
 * Shows the booking summary for a single room and lets the user adjust guests, rooms and vouchers
 * before booking. onCreate attaches the presenter and then init, which reads the stay, login and
 * profile data from SharedPreferences and asks the presenter for the room detail. The presenter
 * answers through the View callbacks: setInitData fills the header and totals, and the onGetData
 * methods fill the lists, carousel, booking detail and package. Guest and room changes are
 * validated against the room capacity, written back to the "room" prefs and reloaded. Book Now
 * stores the order in prefs and opens the next screen, which reads those prefs.
 */
package com.garlevio.mrahotel.ui.book.room.detail

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garlevio.mrahotel.BaseActivity
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.PayloadResponse
import com.garlevio.mrahotel.model.SessionResponse
import com.garlevio.mrahotel.model.room.BookingDetailResponse
import com.garlevio.mrahotel.model.room.BookingResponse
import com.garlevio.mrahotel.model.room.DiscListResponse
import com.garlevio.mrahotel.model.room.FacilityResponse
import com.garlevio.mrahotel.model.room.RoomPackageResponse
import com.garlevio.mrahotel.model.room.RoomRequest
import com.garlevio.mrahotel.model.room.SummaryOfChargesResponse
import com.garlevio.mrahotel.model.service.GambarLokasiResponse
import com.garlevio.mrahotel.signin.SignInActivity
import com.garlevio.mrahotel.ui.adapter.ListFacilityAdapter
import com.garlevio.mrahotel.ui.adapter.ListSummaryChargeAdapter
import com.garlevio.mrahotel.ui.adapter.ListVoucherListAdapter
import com.garlevio.mrahotel.ui.book.room.payment.PaymentRoomActivity
import com.google.android.material.snackbar.Snackbar
import com.synnapps.carouselview.CarouselView
import com.synnapps.carouselview.ImageListener
import java.text.DecimalFormat
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.math.ceil

/**
 * Implements the View side of RoomDetailContract, so the presenter stored in mPresenter drives the
 * screen by calling the overrides below; most state moves between screens through
 * SharedPreferences files rather than Intent extras.
 */
class RoomDetailActivity : BaseActivity(), RoomDetailContract.View {

    lateinit var rlEdit: RelativeLayout
    private var mPresenter: RoomDetailContract.Presenter? = null
    private var dialog: AlertDialog? = null
    private lateinit var txtKebijakanCancel: TextView
    private lateinit var btnVoucher: RelativeLayout
    /**
     * The data* fields keep the last list the presenter delivered, and the list* copies are what
     * the adapters hold; each onGetData callback clears and refills the copy before it builds a
     * new adapter.
     */
    private var dataSummary: List<SummaryOfChargesResponse>? = null
    private var dataFacility: List<FacilityResponse>? = null
    private var listFacility = ArrayList<FacilityResponse>()
    private var listSummary = ArrayList<SummaryOfChargesResponse>()
    private var dataListVoucher: List<DiscListResponse>? = null
    private var listListVoucher = ArrayList<DiscListResponse>()
    /**
     * Whole-number total from setInitData, parsed with toInt, then saved as "total" when booking.
     */
    private var priceBook: Int = 0
    private var paketModel: RoomPackageResponse? = null
    /**
     * Set only by onGetDataBookingDetail; the Book Now path dereferences it with !!, so that
     * callback must have arrived before the user books.
     */
    private var bookingDetailModel: BookingDetailResponse? = null

    private lateinit var rlGuest: RelativeLayout
    private lateinit var rlRoom: RelativeLayout
    /**
     * guestSum and totalRoom are mirrored in the "room" prefs under "guest" and "totalRoom", so
     * init and onResume can read them back.
     */
    private var guestSum: Int = 1
    private var totalRoom: Int = 1
    /**
     * Upper bound for the room popup, read from the "stock" key of the "room" prefs.
     */
    private var totalStokRoom: Int = 1
    private lateinit var btnChangeGuest: ImageView
    private lateinit var btnChangeRoom: ImageView
    /**
     * discCode starts from the "room" prefs (default "-") and is always sent first; discCode2
     * comes from the "voucherDetail" prefs in onResume and may be moved into discCode there.
     */
    private var discCode: String = ""
    private var discCode2: String = ""
    private var apiKeyHotel: String = ""
    private var hotelId: String = ""
    private var TipeRoom: String = ""
    /**
     * Both totals come straight from setInitData's totalSoc and totalSocAfterDisc and are passed
     * on to the next screen in goToDetailPemesanan.
     */
    private var totalPembayaran: String = ""
    private var totalPembayaranDisc: String = ""
    private var roomCapacity: Int = 1
    /**
     * maxGuest is recomputed as roomCapacity times a room count in setInitData and in each
     * validGuestPerRoom call, and it sets how many entries the guest popup lists. For example,
     * capacity 2 and 3 rooms give 6 entries.
     */
    private var maxGuest: Int = 1
    private var guestPerRoom: Int = 1

    //DEKALARASI CAROUSEL
    var carouselView: CarouselView? = null
    private lateinit var titleRoomPackage: TextView
    private lateinit var txtBreakfastInfo: TextView
    private lateinit var txtMaxGuest: TextView
    private lateinit var txtGuestPerRoom: TextView

    private var dataGambar: List<GambarLokasiResponse>? = null
    private var listGambar = ArrayList<GambarLokasiResponse>()

    /**
     * Image URLs for the carousel, indexed by page position; the single starting entry gives one
     * page until onGetDataGambar replaces the array.
     */
    var sampleImages = arrayOf("")
    /**
     * Called by the carousel for each page; position must stay below sampleImages.size, which is
     * why pageCount is always set from that size alongside the listener.
     */
    var imageListener: ImageListener = object : ImageListener {
        override fun setImageForPosition(position: Int, imageView: ImageView?) {
            Glide.with(applicationContext)
                .load(sampleImages[position])
                .centerCrop()
                .into(imageView!!)
            // Set after Glide's request is queued, so the view's own scale type is FIT_CENTER,
            // while the bitmap Glide delivers is already center-cropped.
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        }
    }

    /**
     * Order matters: attachPresenter must run before init, because init calls
     * mPresenter?.loadDataRoomDetail and a null presenter would skip the first load without any
     * error.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_room_detail)

        attachPresenter(RoomDetailPresenter(this))
        init()
    }

    private fun init() {
        val btnAddGuest = findViewById<RelativeLayout>(R.id.btnAddGuest)
        val rlAddGuest = findViewById<RelativeLayout>(R.id.rlAddGuest)
        val rlEditGuest = findViewById<RelativeLayout>(R.id.rlEditGuest)
        val btnBookNow = findViewById<RelativeLayout>(R.id.btnBookNow)
        val txtFullname = findViewById<TextView>(R.id.txtFullname)
        val txtPhoneNumber = findViewById<TextView>(R.id.txtPhoneNumber)
        val txtEmail = findViewById<TextView>(R.id.txtEmail)
        val txtAddress = findViewById<TextView>(R.id.txtAddress)
        val txtGuest = findViewById<TextView>(R.id.txtGuest)
        val btnBack = findViewById<ImageView>(R.id.btnBack)
        txtKebijakanCancel = findViewById(R.id.txtKebijakanCancel)
        val rlRoomPackage = findViewById<RelativeLayout>(R.id.rlRoomPackage)
        val rlStayInformation = findViewById<RelativeLayout>(R.id.rlStayInformation)
        rlEdit = findViewById(R.id.rlEdit)
        btnVoucher = findViewById(R.id.btnVoucher)
        rlGuest = findViewById(R.id.rlGuest)
        rlRoom = findViewById(R.id.rlRoom)
        btnChangeGuest = findViewById(R.id.btnChangeGuest)
        btnChangeRoom = findViewById(R.id.btnChangeRoom)
        carouselView = findViewById(R.id.carouselView)
        txtMaxGuest = findViewById(R.id.txtMaxGuest)
        txtGuestPerRoom = findViewById(R.id.txtGuestPerRoom)
        titleRoomPackage = findViewById(R.id.titleRoomPackage)
        txtBreakfastInfo = findViewById(R.id.txtBreakfastInfo)

        val rvFacility = findViewById<RecyclerView>(R.id.rvFacility)
        rvFacility.setHasFixedSize(true)
        rvFacility.layoutManager = LinearLayoutManager(this)

        val rvSummary = findViewById<RecyclerView>(R.id.rvSummary)
        rvSummary.setHasFixedSize(true)
        rvSummary.layoutManager = LinearLayoutManager(this)

        val rvVoucher = findViewById<RecyclerView>(R.id.rvVoucher)
        rvVoucher.setHasFixedSize(true)
        rvVoucher.layoutManager = LinearLayoutManager(this)

        // Shows the placeholder page count at first; setCarouselView repeats these two calls once
        // real images arrive.
        carouselView!!.pageCount = sampleImages.size
        carouselView!!.setImageListener(imageListener)

        val mobileConfigPrefs = getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        // The brand colour is applied only when the stored value differs from the default. The
        // stored value must be eight hex digits (AARRGGBB) because "#" is prepended for
        // Color.parseColor.
        if (mobileConfigPrefs.getString("colorPrimary", "FF40C4FF") != "FF40C4FF") {
            btnVoucher.setBackgroundColor(Color.parseColor("#" + mobileConfigPrefs.getString("colorPrimary", "FF40C4FF")))
            btnBookNow.setBackgroundColor(Color.parseColor("#" + mobileConfigPrefs.getString("colorPrimary", "FF40C4FF")))
            rlAddGuest.setBackgroundColor(Color.parseColor("#" + mobileConfigPrefs.getString("colorPrimary", "FF40C4FF")))
        }

        val userLoginPrefs = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        // A userId of "-" (the default) is handled below as no signed-in user; it sends Book Now
        // down the phone-registration path instead of straight to the order.
        val accessToken = userLoginPrefs.getString("accessToken", " ")
        val userId = userLoginPrefs.getString("userId", "-")

        val myProfilePrefs = getSharedPreferences("myProfile", Context.MODE_PRIVATE)
        val name = myProfilePrefs.getString("name", "")
        val email = myProfilePrefs.getString("email", "")
        var phoneNumber = myProfilePrefs.getString("phoneNumber", "")
        var address = myProfilePrefs.getString("address", "")

        Log.e("TAG", "init - PhoneNumber : " + myProfilePrefs.getString("phoneNumber", ""))

        // For a signed-in user the guest card is filled from the "myProfile" prefs and shown in
        // edit mode; otherwise the add-guest button stays as the layout defines it.
        if (userId != "-") {
            txtFullname.text = name
            // The literal text "null" is treated like a missing value, and both cases show
            // "empty". Book Now later tests for exactly that text.
            if (phoneNumber != "null") {
                if (!phoneNumber.isNullOrEmpty()) {
                    txtPhoneNumber.text = phoneNumber
                } else {
                    txtPhoneNumber.text = "empty"
                }
            } else {
                txtPhoneNumber.text = "empty"
            }


            txtEmail.text = email
            if (address != "null") {
                if (!address.isNullOrEmpty()) {
                    txtAddress.text = address
                } else {
                    txtAddress.text = "empty"
                }
            } else {
                txtAddress.text = "empty"
            }
            btnAddGuest.visibility = View.INVISIBLE
            rlEditGuest.visibility = View.VISIBLE
        }

        // Session timestamp in UTC, formatted as "yyyy-MM-dd HH:mm:ss"; the same block is repeated
        // in Book Now, loadData and onResume.
        val zonedTimeZoneNow = Instant.now()
        val dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC)
        val timestamp = dateTimeFormatter.format(zonedTimeZoneNow)

        val session = SessionResponse()
        session.userId = userId
        session.timestamp = timestamp

        val roomPrefs = getSharedPreferences("room", Context.MODE_PRIVATE)
        val startDate = roomPrefs.getString("startDate", " ")
        val endDate = roomPrefs.getString("endDate", " ")
        val roomId = roomPrefs.getString("roomId", " ")
        val paketId = roomPrefs.getString("paketId", " ")
        apiKeyHotel = roomPrefs.getString("apikey", " ").toString()
        hotelId = roomPrefs.getString("hotelId", " ").toString()
        discCode = roomPrefs.getString("discCode", "-").toString()
        // These prefs hold counts as strings; a stored value that is not an integer makes toInt
        // throw here.
        guestSum = roomPrefs.getString("guest", "1")!!.toInt()
        totalRoom = roomPrefs.getString("totalRoom", "1")!!.toInt()
        totalStokRoom = roomPrefs.getString("stock", "1")!!.toInt()

        Log.e("TAG", "DATA HOTEL ID ++ : "+hotelId)

        val payload = PayloadResponse()
        payload.roomId = roomId
        payload.startDate = startDate
        payload.endDate = endDate
        payload.guest = guestSum
        payload.totalRoom = totalRoom
        payload.paketId = paketId

        val request = RoomRequest()
        request.session = session
        request.payload = payload

        // The first load sends discCode and an empty second code; later reloads in loadData and
        // onResume send discCode2 instead.
        mPresenter?.loadDataRoomDetail(request, accessToken.toString(), apiKeyHotel, discCode, "")

        btnBack.setOnClickListener {
            super.onBackPressed()
        }

        rlGuest.setOnClickListener {
            // The popup is anchored to the small change icon inside the row, not to the row that
            // was tapped.
            val v = window.decorView.findViewById<View>(R.id.btnChangeGuest)
            showPopupGuest(v)

        }

        rlRoom.setOnClickListener {
            val v = window.decorView.findViewById<View>(R.id.btnChangeRoom)
            showPopupRoomNumber(v)
        }

        // Tapping the package or stay rows goes back to the previous screen, where those choices
        // are made.
        rlRoomPackage.setOnClickListener {
            super.onBackPressed()
        }

        rlStayInformation.setOnClickListener {
            super.onBackPressed()
        }

        btnVoucher.setOnClickListener {
            startActivity(Intent(this, PromoActivity::class.java))
        }

        rlEdit.setOnClickListener(
            EditGuestClickListener(
                this,
                txtFullname,
                txtPhoneNumber,
                txtEmail,
                txtAddress,
                btnAddGuest,
                rlEditGuest,
            )
        )

        btnBookNow.setOnClickListener {
            // Clears the modelBiodata and authLoginBooking prefs so that goToRegister and
            // goToLogin, which the presenter may call after doRegisterPhoneNumber, write into
            // empty files.
            val modelBiodataPrefs = getSharedPreferences("modelBiodata", Context.MODE_PRIVATE)
            val modelBiodataEditor = modelBiodataPrefs.edit()
            modelBiodataEditor.clear()
            modelBiodataEditor.commit()

            val authLoginBookingPrefs = getSharedPreferences("authLoginBooking", Context.MODE_PRIVATE)
            val authLoginBookingEditor = authLoginBookingPrefs.edit()
            authLoginBookingEditor.clear()
            authLoginBookingEditor.commit()

            val userLoginPrefs = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
            val accessToken = userLoginPrefs.getString("accessToken", " ")
            val userId = userLoginPrefs.getString("userId", "-")

            // A hidden edit card means no guest details have been entered yet, so booking is
            // refused.
            if (rlEditGuest.visibility == View.INVISIBLE) {
                dialogError("Please Add Guest Information")
            } else if (userId == "-") {
                if (txtPhoneNumber.text.toString().isNotEmpty()) {
                    // For a user who is not signed in, the phone text must be 10 to 12 characters
                    // long: 9 characters or 13 characters both show the invalid-number dialog.
                    if (txtPhoneNumber.text.length > 9) {
                        if (txtPhoneNumber.text.length > 12) {
                            dialogError("Invalid Phone Number, please check again")
                        } else {
                            mPresenter?.doRegisterPhoneNumber(
                                txtFullname.text.toString(),
                                txtPhoneNumber.text.toString(),
                                txtEmail.text.toString(),
                                txtAddress.text.toString()
                            )
                        }
                    } else {
                        dialogError("Invalid Phone Number, please check again")
                    }
                } else {
                    Snackbar.make(it, "Phone Number is empty", Snackbar.LENGTH_SHORT).show()
                }
            } else {
                // "empty" is the text init writes for a missing profile phone or address, so a
                // signed-in user must complete both before booking.
                if (txtPhoneNumber.text.toString() == "empty") {
                    Snackbar.make(it, "Phone Number is empty", Snackbar.LENGTH_SHORT).show()
                } else if (txtAddress.text.toString() == "empty") {
                    Snackbar.make(it, "Address is empty", Snackbar.LENGTH_SHORT).show()
                } else {
                    if (txtPhoneNumber.text.toString().isNotEmpty()) {
                        val zonedTimeZoneNow = Instant.now()
                        val dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                            .withZone(ZoneOffset.UTC)
                        val timestamp = dateTimeFormatter.format(zonedTimeZoneNow)

                        val session = SessionResponse()
                        session.userId = userId
                        session.timestamp = timestamp

                        val prefs = applicationContext.getSharedPreferences(
                            "bookingRoomDetail", Context.MODE_PRIVATE
                        )
                        val editor = prefs.edit()
                        editor.putString("orderName", txtFullname.text.toString())
                        editor.putString("orderEmail", txtEmail.text.toString())
                        editor.putString("orderAddress", txtAddress.text.toString())
                        editor.putString("orderTelp", txtPhoneNumber.text.toString())
                        editor.putString("qtyPerson", guestSum.toString())
                        editor.putString("qtyRoom", totalRoom.toString())
                        editor.putString("checkinDate", startDate)
                        editor.putString("checkoutDate", endDate)

                        editor.putString("total", priceBook.toString())
                        // These values are stored for later screens; bookingDetailModel must be
                        // non-null here or the !! throws.
                        editor.putString("roomId", bookingDetailModel!!.roomId)
                        editor.putString("price", bookingDetailModel!!.price.toString())
                        editor.putString("room", bookingDetailModel!!.room.toString())
                        editor.putString("dataSoc", bookingDetailModel!!.dataSoc.toString())
                        editor.putString("discCode", discCode)
                        editor.putString("discCode2", discCode2)

                        // "0" is stored as the package id when no package callback has arrived.
                        var paketId = "0"
                        if (paketModel != null) {
                            paketId = paketModel!!.id.toString()
                        }
                        editor.putString("paketId", paketId)
                        editor.commit()


                        val booking = BookingResponse()
                        booking.orderName = txtFullname.text.toString()
                        booking.orderEmail = txtEmail.text.toString()
                        booking.orderAddress = txtAddress.text.toString()
                        booking.orderTelp = txtPhoneNumber.text.toString()
                        booking.qtyPerson = guestSum
                        booking.qtyRoom = totalRoom.toString()
                        booking.checkinDate = startDate
                        booking.checkoutDate = endDate
                        booking.total = priceBook

                        //payload
                        val payload = PayloadResponse()
                        payload.booking = booking
                        payload.bookingDetail = bookingDetailModel

                        val request = RoomRequest()
                        request.session = session
                        request.payload = payload

                        // Only the prefs written above carry the order forward; the next screen is
                        // opened without sending a request from here.
                        goToDetailPemesanan()
                    } else {
                        Snackbar.make(it, "Phone Number is empty", Snackbar.LENGTH_SHORT).show()
                    }
                }
            }
        }

        btnAddGuest.setOnClickListener(
            AddGuestClickListener(
                this,
                txtFullname,
                txtPhoneNumber,
                txtEmail,
                txtAddress,
                btnAddGuest,
                rlEditGuest
            )
        )

        // The edit control is shown only when the add-guest button is hidden, that is, when guest
        // details are already displayed.
        if (btnAddGuest.visibility == View.VISIBLE) {
            rlEdit.visibility = View.INVISIBLE
        } else {
            rlEdit.visibility = View.VISIBLE
        }

    }

    /**
     * Lists 1..maxGuest guests, using menu item ids 0..maxGuest-1, so the chosen count is always
     * itemId + 1. Changing guests recomputes the per-room estimate but does not reload prices.
     */
    fun showPopupGuest(v: View) {
        val popup = PopupMenu(this, v)
        var index = 1
        var indexValue = 0
        while (index <= maxGuest) {
            popup.menu.add(0, indexValue, indexValue, "$index Guest")
            index++
            indexValue++
        }

        popup.setOnMenuItemClickListener { item ->
            if (validGuestPerRoom(item.itemId.plus(1), totalRoom)) {
                val txtTotalGuest = findViewById<TextView>(R.id.txtTotalGuest)
                txtTotalGuest.text = "${item.itemId + 1} Guest"
                guestSum = item.itemId + 1
                // Kept in the "room" prefs, as the room count is, for the voucher reload in onResume.
                getSharedPreferences("room", Context.MODE_PRIVATE).edit().putString("guest", guestSum.toString()).commit()
                countGuestPerRoom()
            } else {
                dialogError("Guests exceed the maximum room capacity")
            }

            // Returning false leaves the click not marked as consumed.
            false
        }
        popup.show()
    }

    /**
     * Lists 1..totalStokRoom rooms with ids offset by one, like the guest popup. A valid change is
     * saved to the "room" prefs and then triggers a fresh price load.
     */
    fun showPopupRoomNumber(v: View) {
        val popup = PopupMenu(this, v)
        var index = 1
        var indexValue = 0
        while (index <= totalStokRoom) {
            popup.menu.add(0, indexValue, indexValue, "$index Room")
            indexValue++
            index++
        }

        popup.setOnMenuItemClickListener { item ->
            if (validGuestPerRoom(guestSum, item.itemId.plus(1))) {
                val txtTotalRoom = findViewById<TextView>(R.id.txtTotalRoom)
                txtTotalRoom.text = "${item.itemId + 1} Room"
                totalRoom = item.itemId + 1
                val prefs = getSharedPreferences("room", Context.MODE_PRIVATE)
                val editor = prefs.edit()
                editor.putString("totalRoom", totalRoom.toString())
                editor.commit()
                countGuestPerRoom()
                loadData()
            } else {
                dialogError("Guests exceed the maximum room capacity")
            }

            false
        }
        popup.show()
    }

    /**
     * Rebuilds the detail request from the current guestSum and totalRoom fields plus the dates,
     * room and package ids in the "room" prefs, then sends both discount codes.
     */
    fun loadData() {
        val userLoginPrefs = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val accessToken = userLoginPrefs.getString("accessToken", " ")
        val userId = userLoginPrefs.getString("userId", "-")

        val zonedTimeZoneNow = Instant.now()
        val dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC)
        val timestamp = dateTimeFormatter.format(zonedTimeZoneNow)

        val session = SessionResponse()
        session.userId = userId
        session.timestamp = timestamp

        val roomPrefs = getSharedPreferences("room", Context.MODE_PRIVATE)
        val startDate = roomPrefs.getString("startDate", " ")
        val endDate = roomPrefs.getString("endDate", " ")
        val roomId = roomPrefs.getString("roomId", " ")

        val payload = PayloadResponse()
        payload.roomId = roomId
        payload.startDate = startDate
        payload.endDate = endDate
        payload.guest = guestSum
        payload.totalRoom = totalRoom
        payload.paketId = roomPrefs.getString("paketId", " ")

        val request = RoomRequest()
        request.session = session
        request.payload = payload

        mPresenter?.loadDataRoomDetail(request, accessToken.toString(), apiKeyHotel, discCode, discCode2)

    }

    /**
     * Called through the View contract after a phone registration; it copies the displayed guest
     * details into "modelBiodata" with isBooking "yes" before opening VerifyOTPActivity.
     */
    override fun goToRegister() {
        val prefs = getSharedPreferences("modelBiodata", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("isBooking", "yes")

        val txtFullname = findViewById<TextView>(R.id.txtFullname)
        editor.putString("fullName", txtFullname.text.toString())
        val txtPhoneNumber = findViewById<TextView>(R.id.txtPhoneNumber)
        editor.putString("phoneNumber", txtPhoneNumber.text.toString())
        val txtEmail = findViewById<TextView>(R.id.txtEmail)
        editor.putString("email", txtEmail.text.toString())
        val txtAddress = findViewById<TextView>(R.id.txtAddress)
        editor.putString("address", txtAddress.text.toString())

        editor.commit()

        startActivity(Intent(this, VerifyOTPActivity::class.java))
    }

    /**
     * Also called through the View contract; only the phone number and the isBooking flag are
     * stored for SignInActivity.
     */
    override fun goToLogin() {
        val prefs = getSharedPreferences("authLoginBooking", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("isBooking", "yes")

        val txtPhoneNumber = findViewById<TextView>(R.id.txtPhoneNumber)
        editor.putString("phoneNumber", txtPhoneNumber.text.toString())
        editor.commit()
        val intent = Intent(this, SignInActivity::class.java)
        startActivity(intent)
    }

    /**
     * Main presenter callback. It saves the totals and discount details to the "room" prefs for
     * onResume and later screens, splits the room name, formats the prices, and resets the
     * capacity and guest counters from the server values.
     */
    override fun setInitData(
        roomName: String,
        totalMalam: String,
        totalDisc: String,
        totalPrice: String,
        totalSoc: String,
        totalSocAfterDisc: String,
        roomInformation: String,
        guest: String,
        room: String,
        roomPrice: String,
        image: String,
        kebijakanCancel: String,
        canBeCombine: String,
        discountType: String,
        capacity: String,
        paket: RoomPackageResponse?
    ) {
        val prefs = applicationContext.getSharedPreferences("room", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("totalPriceSoc", totalSoc)
        editor.putString("totalSocAfterDisc", totalSocAfterDisc)
        editor.putString("totalMalam", totalMalam)
        editor.putString("discountTypeAwal", discountType)
        // An empty canBeCombine is stored as "-", the value onResume compares canBeCombineAwal
        // against.
        if (canBeCombine.isEmpty()) {
            editor.putString("canBeCombine", "-")
        } else {
            editor.putString("canBeCombine", canBeCombine)
        }

        editor.commit()

        TipeRoom = roomName
        val roomNameLength = roomName.length
        // roomName must contain a "-" with one character on each side. For "Deluxe - Twin", the
        // dash sits at index 7, the name is substring(0, 6) = "Deluxe" and the bed is substring(9)
        // = "Twin". Without a dash, indexOf returns -1 and these substrings throw.
        val cutTipeRoom = roomName.indexOf("-")

        val txtRoomBed = findViewById<TextView>(R.id.txtRoomBed)
        val cutRoom = roomName.substring(cutTipeRoom + 2, roomNameLength)
        txtRoomBed.text = cutRoom

        val txtNameRoom = findViewById<TextView>(R.id.txtNameRoom)
        val namaRoom = roomName.substring(0, cutTipeRoom - 1)
        txtNameRoom.text = namaRoom

        var htmlKebijakan: Spanned? = null

        // Android N and later take an explicit HTML mode; older versions only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            htmlKebijakan = Html.fromHtml(kebijakanCancel, Html.FROM_HTML_MODE_COMPACT);
        } else {
            htmlKebijakan = Html.fromHtml(kebijakanCancel)
        }
        txtKebijakanCancel.text = htmlKebijakan

        // The grouping and decimal symbols follow the default locale. With comma grouping,
        // "150000" becomes "150,000.00".
        val price = setCurrencyFormat(roomPrice)
        val txtPriceRoom = findViewById<TextView>(R.id.txtPriceRoom)
        // Drops the last two characters, the decimals, so "150,000.00" is shown as "Rp.
        // 150,000.-".
        val priceText = price.substring(0, price.length - 2)
        txtPriceRoom.text = "Rp. " + priceText + "-"

        val totalPriceFormat = setCurrencyFormat(totalPrice)
        totalPembayaran = totalSoc
        totalPembayaranDisc = totalSocAfterDisc
        val txtTotalPriceRoom = findViewById<TextView>(R.id.txtTotalPriceRoom)
        val totalPriceText = totalPriceFormat.substring(0, totalPriceFormat.length - 2)
        txtTotalPriceRoom.text = "Rp. " + totalPriceText + "-"

        Glide.with(applicationContext)
            .load(image)
            .fitCenter()
            .into(findViewById<ImageView>(R.id.roomImage))

        val txtBookingPrice = findViewById<TextView>(R.id.textBookPrice)
        val bookingPriceText = totalPriceFormat.substring(0, totalPriceFormat.length - 2)
        txtBookingPrice.text = "Rp. " + bookingPriceText + "-"

        val txtStayInformation = findViewById<TextView>(R.id.txtStayInformation)
        txtStayInformation.text = roomInformation

        val txtTotalGuest = findViewById<TextView>(R.id.txtTotalGuest)
        txtTotalGuest.text = guest

        val txtTotalRoom = findViewById<TextView>(R.id.txtTotalRoom)
        txtTotalRoom.text = "$room Room"

        // totalPrice must be a whole-number string here, even though setCurrencyFormat accepts
        // decimals.
        priceBook = totalPrice.toInt()

        roomCapacity = capacity.toInt()
        totalRoom = room.toInt()
        // Per-room capacity times the room count sets the upper limit for the guest popup; for
        // example, capacity 3 and 2 rooms allow 6 guests.
        maxGuest = roomCapacity * totalRoom
        if (capacity.toInt() > 1) {
            txtMaxGuest.text = "Max Guest Per Room : $capacity Guests"
        } else {
            txtMaxGuest.text = "Max Guest Per Room : $capacity Guest"
        }
        // guest is expected to start with a number followed by a space, as in "2 Guest", which
        // gives 2.
        guestSum = guest.split(" ")[0].toInt()
        countGuestPerRoom()

        // The package title and breakfast line change only when a package is delivered; otherwise
        // the layout's text stays.
        if (paket != null) {
            titleRoomPackage.text = paket.packageName
            if(paket.breakfast == true){
                txtBreakfastInfo.text = getString(R.string.TX_BREAKFAST_INCLUDED)
            } else {
                txtBreakfastInfo.text = getString(R.string.TX_WITHOUT_BREAKFAST)
                txtBreakfastInfo.setTextColor(Color.GRAY)
            }
        }

    }

    /**
     * Parses the amount as a Double and always returns two decimal places, which callers then cut
     * off.
     */
    fun setCurrencyFormat(amount: String): String {
        val formatter = DecimalFormat("###,###,##0.00")
        return formatter.format(amount.toDouble())
    }

    /**
     * Stored only; it is read when Book Now writes the order prefs.
     */
    override fun onGetDataBookingDetail(data: BookingDetailResponse) {
        bookingDetailModel = data
    }

    override fun onGetDataPaket(data: RoomPackageResponse) {
        paketModel = data
    }

    /**
     * An empty list leaves the previous adapter and items in place; the same rule holds for the
     * summary and facility callbacks.
     */
    override fun onGetDataVoucher(data: List<DiscListResponse>) {
        if (data.isNotEmpty()) {
            dataListVoucher = data
            listListVoucher.clear()
            listListVoucher.addAll(dataListVoucher!!)

            val listPromoAdapter = ListVoucherListAdapter(listListVoucher)
            val rvVoucher = findViewById<RecyclerView>(R.id.rvVoucher)
            rvVoucher.adapter = listPromoAdapter
            listPromoAdapter.setOnItemClickCallback(VoucherItemClickCallback())
        }

    }

    override fun onGetDataSummary(data: List<SummaryOfChargesResponse>) {
        if (data.isNotEmpty()) {
            dataSummary = data
            listSummary.clear()
            listSummary.addAll(dataSummary!!)

            val listSummaryAdapter = ListSummaryChargeAdapter(listSummary)
            val rvSummary = findViewById<RecyclerView>(R.id.rvSummary)
            rvSummary.adapter = listSummaryAdapter
            listSummaryAdapter.setOnItemClickCallback(SummaryItemClickCallback())
        }
    }

    override fun onGetDataFacility(data: List<FacilityResponse>) {
        if (data.isNotEmpty()) {
            dataFacility = data
            listFacility.clear()
            listFacility.addAll(dataFacility!!)

            val listFacilityAdapter = ListFacilityAdapter(listFacility)
            val rvFacility = findViewById<RecyclerView>(R.id.rvFacility)
            rvFacility.adapter = listFacilityAdapter
            listFacilityAdapter.setOnItemClickCallback(FacilityItemClickCallback())
        }
    }

    /**
     * Modal warning with a single OK button; Book Now and the popups use it for validation
     * failures.
     */
    override fun dialogError(msg: String) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Warning")
        alertDialog.setIcon(R.mipmap.ic_dip)
        alertDialog.setPositiveButton("OK", DialogErrorDismissListener)
        alertDialog.setMessage(msg)
        alertDialog.show()
    }

    /**
     * Shows the message in a short Snackbar anchored to the root layout view; tapping the action
     * dismisses it.
     */
    override fun onError(msg: String) {
        val swipeRefresh = findViewById<RelativeLayout>(R.id.swipeRefreshLogin)
        Snackbar.make(swipeRefresh, msg, Snackbar.LENGTH_SHORT)
            .setAction("TUTUP", EmptyClickListener)
            .show()
    }

    override fun dialogSukses(msg: String) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Success")
        alertDialog.setIcon(R.mipmap.ic_dip)
        alertDialog.setPositiveButton("OK", DialogSuksesDismissListener)
        alertDialog.setMessage(msg)
        alertDialog.show()
    }

    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    override fun attachPresenter(presenter: RoomDetailContract.Presenter) {
        this.mPresenter = presenter
    }

    /**
     * Dismisses the dialog field if it is set and lets the presenter release its work before the
     * reference is dropped, so later mPresenter?. calls do nothing.
     */
    override fun detachPresenter() {
        if (dialog != null) dialog!!.dismiss()
        if (mPresenter != null) mPresenter!!.onDestroy()
        mPresenter = null
    }

    /**
     * Builds a URL array the same size as data. An entry with a null urlImg keeps its initial
     * value, and i still advances, so page positions stay aligned with the server list.
     */
    override fun onGetDataGambar(data: List<GambarLokasiResponse>) {
        if (data.isNotEmpty()) {
            val listGb = Array(data.size) { "" }
            var i = 0

            dataGambar = data
            listGambar.clear()
            listGambar.addAll(dataGambar!!)
            for (g in listGambar) {
                g.urlImg?.let { listGb.set(i, it) }
                i++
            }

            // Replacing the array alone does not refresh the carousel; setCarouselView resets the
            // page count to match.
            sampleImages = listGb

            setCarouselView()
        }

    }

    /**
     * Stores the payment URL in the "room" prefs, where PaymentRoomActivity is expected to read
     * it.
     */
    override fun goToPayment(url: String) {
        val prefs = applicationContext.getSharedPreferences("room", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("urlPayment", url)
        editor.commit()

        startActivity(Intent(this, PaymentRoomActivity::class.java))
    }

    /**
     * Clears "dataRoomOrder" and writes the room type, hotel keys, room count, stay text and both
     * totals to "DetailPemesananRoom". setInitData must have run first, because TipeRoom and the
     * totals are filled there.
     */
    fun goToDetailPemesanan() {
        val dataRoomOrderPrefs = getSharedPreferences("dataRoomOrder", Context.MODE_PRIVATE)
        val dataRoomOrderEditor = dataRoomOrderPrefs.edit()
        dataRoomOrderEditor.clear()
        dataRoomOrderEditor.commit()

        val prefs = applicationContext.getSharedPreferences(
            "DetailPemesananRoom", Context.MODE_PRIVATE
        )
        val editor = prefs.edit()
        editor.putString("tipe", TipeRoom)
        editor.putString("apiKey", apiKeyHotel)
        editor.putString("hotelId", hotelId)
        editor.putString("jumlahKamar", totalRoom.toString())
        val txtStayInformation = findViewById<TextView>(R.id.txtStayInformation)
        editor.putString("periode", txtStayInformation.text.toString())
        editor.putString("totalPembayaran", totalPembayaran)
        editor.putString("totalPembayaranDisc", totalPembayaranDisc)
        editor.commit()

        startActivity(Intent(this, DetailPemesananActivity::class.java))
    }

    /**
     * Runs after onCreate on first start and whenever the screen returns. It reloads only when the
     * "voucherDetail" prefs hold a code; this class never clears those prefs, so a stored code
     * triggers a reload on each resume.
     */
    override fun onResume() {
        val prefs = getSharedPreferences("voucherDetail", Context.MODE_PRIVATE)

        discCode2 = prefs.getString("discCode", "").toString()
        var discountType = prefs.getString("discountType", "")
        var canBeCombine = prefs.getString("canBeCombineVoucher", "")

        if (discCode2 != "") {
            val userLoginPrefs = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
            val accessToken = userLoginPrefs.getString("accessToken", " ")
            val userId = userLoginPrefs.getString("userId", "-")

            val zonedTimeZoneNow = Instant.now()
            val dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .withZone(ZoneOffset.UTC)
            val timestamp = dateTimeFormatter.format(zonedTimeZoneNow)

            val session = SessionResponse()
            session.userId = userId
            session.timestamp = timestamp

            val roomPrefs = getSharedPreferences("room", Context.MODE_PRIVATE)
            val startDate = roomPrefs.getString("startDate", " ")
            val endDate = roomPrefs.getString("endDate", " ")
            val roomId = roomPrefs.getString("roomId", " ")
            // These values come from setInitData and are compared with the voucher's own
            // discountType and canBeCombineVoucher.
            var canBeCombineAwal = roomPrefs.getString("canBeCombine", "-")
            var discountTypeAwal = roomPrefs.getString("discountTypeAwal", "-")
            // Guest and room counts are read again from the "room" prefs, where showPopupGuest
            // and showPopupRoomNumber write them.
            guestSum = roomPrefs.getString("guest", "1")!!.toInt()
            totalRoom = roomPrefs.getString("totalRoom", "1")!!.toInt()

            val payload = PayloadResponse()
            payload.roomId = roomId
            payload.startDate = startDate
            payload.endDate = endDate
            payload.guest = guestSum
            payload.totalRoom = totalRoom
            payload.paketId = roomPrefs.getString("paketId", " ")

            val request = RoomRequest()
            request.session = session
            request.payload = payload

            // When the voucher's canBeCombine differs from the first discount type, and the first
            // canBeCombine differs from the voucher's type, the new voucher replaces discCode and
            // "-" is sent as the second code. Otherwise both codes are sent together.
            if (canBeCombineAwal == "-") {
                if ((canBeCombine != discountTypeAwal) && (canBeCombineAwal != discountType)) {
                    mPresenter?.loadDataRoomDetail(request, accessToken.toString(), apiKeyHotel, discCode2, "-")
                    discCode = discCode2
                    discCode2 = ""
                } else {
                    mPresenter?.loadDataRoomDetail(request, accessToken.toString(), apiKeyHotel, discCode ,discCode2)
                }
            } else {
                if ((canBeCombine != discountTypeAwal) && (canBeCombineAwal != discountType)) {
                    mPresenter?.loadDataRoomDetail(request, accessToken.toString(), apiKeyHotel, discCode2, "-")
                    discCode = discCode2
                    discCode2 = ""
                } else {
                    mPresenter?.loadDataRoomDetail(request, accessToken.toString(), apiKeyHotel, discCode ,discCode2)
                }
            }
        }

        // The reload request is issued before the framework's onResume runs.
        super.onResume()
    }

    /**
     * pageCount and the listener are set together so that the carousel never asks for a position
     * past the end of sampleImages.
     */
    fun setCarouselView() {
        carouselView!!.pageCount = sampleImages.size
        carouselView!!.setImageListener(imageListener)
    }

    /**
     * Besides returning the result, this overwrites maxGuest with roomCapacity times room even
     * when it returns false, so the next guest popup lists that many entries.
     */
    fun validGuestPerRoom(guest: Int, room: Int): Boolean {
        maxGuest = roomCapacity * room
        System.out.println("$maxGuest :: $guest :: $room")
        if (maxGuest < guest) {
            return false
        } else {
            return true
        }
    }

    /**
     * Rounds up, so 5 guests in 2 rooms shows 3 per room, and 4 guests in 2 rooms shows 2.
     */
    fun countGuestPerRoom() {
        var guestPerRoomCountDouble = (guestSum.toDouble()) / (totalRoom.toDouble())
        guestPerRoom = ceil(guestPerRoomCountDouble).toInt()

        txtGuestPerRoom.text = "Estimate $guestPerRoom Guest per Room"
    }

}

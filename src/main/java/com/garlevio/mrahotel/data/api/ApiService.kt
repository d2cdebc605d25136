package com.garlevio.mrahotel.data.api

import com.garlevio.mrahotel.model.GetNotificationResponse
import com.garlevio.mrahotel.model.GetPoinResponse
import com.garlevio.mrahotel.model.chat.UploadFile
import com.garlevio.mrahotel.model.detailresto.DetailRestoResponse
import com.garlevio.mrahotel.model.ipphone.IpphoneResponse
import com.garlevio.mrahotel.model.login.LoginResponse
import com.garlevio.mrahotel.model.login.MyProfileResponse
import com.garlevio.mrahotel.model.login.PasswordResponse
import com.garlevio.mrahotel.model.login.UserLoginResponse
import com.garlevio.mrahotel.model.myrequest.DetailRequestResponse
import com.garlevio.mrahotel.model.resto.ListRestoResponse
import com.garlevio.mrahotel.model.resto.RestoResponse
import com.garlevio.mrahotel.model.room.AccomodationResponse
import com.garlevio.mrahotel.model.room.ListHotelResponse
import com.garlevio.mrahotel.model.room.RoomAvailableListResponse
import com.garlevio.mrahotel.model.room.RoomResponse
import com.garlevio.mrahotel.model.room.VoucherListResponse
import com.garlevio.mrahotel.model.service.OtherFacilitiesResponse
import com.garlevio.mrahotel.model.service.OtherResponse
import com.garlevio.mrahotel.model.testPostsResponse
import com.google.gson.JsonObject
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The hotel server's API. Bodies are JSON; a "Bearer ..." token goes in the Authorization header,
 * a bare user or hotel token in the accessToken header, a hotel API key in the apiKey header.
 * Replies carry status.statusCode ("000" is success) and a payload.
 */
interface ApiService {

    // start, sign-in, registration, account, promotion, notifications
    @GET("mobile/config")
    suspend fun loadMobileConfig(): Response<PasswordResponse>

    @POST("signin/social")
    suspend fun callUserLogin(@Body body: RequestBody): Response<UserLoginResponse>

    @GET("profile")
    suspend fun myProfile(@Header("Authorization") authorization: String): Response<MyProfileResponse>

    @POST("profile/verify-password")
    suspend fun verifyPassword(@Header("Authorization") authorization: String, @Body body: RequestBody): Response<LoginResponse?>

    @POST("promotion/list")
    suspend fun loadPromotion(@Header("apiKey") apiKey: String, @Body body: RequestBody): Response<AccomodationResponse>

    @POST("promotion/exclusive-offer")
    suspend fun getListExclusiveOffer(@Body body: RequestBody): Response<ListHotelResponse>

    @GET("posts")
    fun testGetPosts(): Call<ArrayList<testPostsResponse>>

    /** Body {"emailOrTelp", "password", "loginType": "email" or "telp"}. */
    @POST("signin/password")
    suspend fun loginPassword(@Body body: RequestBody): Response<UserLoginResponse>

    /** Body {"emailOrTelp", "otp"}: signs in an account that has no password. */
    @POST("signin/otp")
    suspend fun loginOTP(@Body body: RequestBody): Response<UserLoginResponse>

    /** Body {"emailOrTelp"}: sends an OTP to that phone number or e-mail address. */
    @POST("otp/send")
    suspend fun sendOTP(@Body body: RequestBody): Response<LoginResponse>

    /** Body {"emailOrTelp", "otp"}: checks the OTP; the reply names the account's userId. */
    @POST("otp/verify")
    suspend fun verifyOTP(@Body body: RequestBody): Response<UserLoginResponse>

    /** Body {"userId", "otp", "newPassword", "confirmPassword"}. */
    @POST("password/reset")
    suspend fun resetPassword(@Body body: RequestBody): Response<LoginResponse>

    /** Body {"phoneNumber"}: starts a registration and sends an OTP to the number. */
    @POST("register/phone")
    suspend fun registerPhoneNumber(@Body body: RequestBody): Response<LoginResponse>

    /** Body {"phoneNumber", "name", "email", "password", "confirmPassword"}; the reply signs the new user in. */
    @POST("register")
    suspend fun createUser(@Body body: RequestBody): Response<UserLoginResponse>

    /** The profile calls take a body {"session": {userId, timestamp}, "payload": {...}}; this one name, address, birthdayPlace, birthdayDate. */
    @POST("profile/update")
    suspend fun updateProfile(@Header("Authorization") authorization: String, @Body body: RequestBody): Response<LoginResponse>

    /** Payload {"email"}. */
    @POST("profile/email")
    suspend fun updateEmail(@Header("Authorization") authorization: String, @Body body: RequestBody): Response<LoginResponse>

    /** Payload {"phoneNumber"}: sends an OTP to the new number. */
    @POST("profile/phone/otp")
    suspend fun sendOTPPhoneNumber(@Header("Authorization") authorization: String, @Body body: RequestBody): Response<LoginResponse>

    /** Payload {"phoneNumber", "otp"}: the number becomes the account's once the OTP matches. */
    @POST("profile/phone/verify")
    suspend fun verifyOTPPhoneNumber(@Header("Authorization") authorization: String, @Body body: RequestBody): Response<LoginResponse>

    // booking
    @POST("hotel/list")
    suspend fun getListHotel(@Body body: RequestBody): Response<ListHotelResponse>

    @POST("room/available")
    suspend fun getRoomAvailable(@Body body: RequestBody): Response<RoomResponse>

    @POST("room/detail")
    suspend fun loadRoomDetail(@Header("apiKey") apiKey: String, @Header("accessToken") accessToken: String, @Body body: RequestBody): Response<RoomResponse>

    @POST("booking/create")
    suspend fun BookingData(@Header("accessToken") accessToken: String, @Body body: RequestBody): Response<RoomResponse>

    @GET("booking/extras")
    suspend fun loadAccomodation(@Header("apiKey") apiKey: String): Response<AccomodationResponse>

    @POST("member/point")
    suspend fun getPoinMember(@Body body: RequestBody, @Header("accessToken") accessToken: String): Response<GetPoinResponse>

    @POST("notification/list")
    suspend fun getTotalNotification(@Body body: RequestBody, @Header("accessToken") accessToken: String): Response<List<GetNotificationResponse>>

    @POST("notification/total")
    suspend fun getTotalNotif(@Body body: RequestBody): Response<GetPoinResponse>

    /** Served through ApiChatFactory: whether the account still has to set a password. */
    @POST("chat/check-user")
    suspend fun checkUser(@Body body: RequestBody): Response<GetPoinResponse>

    /** The rooms of the apiKey's hotel free for payload {startDate, endDate, guest, totalRoom}. */
    @POST("room/search")
    suspend fun loadRoomAvailable(@Header("apiKey") apiKey: String, @Header("accessToken") accessToken: String, @Body body: RequestBody): Response<RoomAvailableListResponse>

    /** The vouchers of payload.roomId for its dates, guests and rooms. */
    @POST("room/voucher")
    suspend fun loadVoucher(@Header("apiKey") apiKey: String, @Header("accessToken") accessToken: String, @Body body: RequestBody): Response<VoucherListResponse>

    /**
     * A booking guest's {fullName, phoneNumber, email, address}: status "000" when an OTP was sent
     * to the phone, "001" when the number already has an account.
     */
    @POST("register/booking")
    suspend fun registerPhoneBooking(@Body body: RequestBody): Response<LoginResponse>

    /** The same fields plus the OTP: registers the guest and signs in (HTTP 200), else an error. */
    @POST("register/booking/verify")
    suspend fun verifyOtpBooking(@Body body: RequestBody): Response<UserLoginResponse>

    // in-stay services
    @GET("service/events")
    suspend fun loadListEvent(@Header("apiKey") apiKey: String): Response<OtherResponse>

    @GET("service/facilities")
    suspend fun loadListFacilities(@Header("apiKey") apiKey: String): Response<OtherFacilitiesResponse>

    @POST("my-request/detail")
    suspend fun getDetailRequest(@Header("accessToken") accessToken: String, @Body body: RequestBody): Response<DetailRequestResponse>

    // The service hubs' requests (ui/trips/service/ServiceTripsRequests.kt) and the screens they open.
    @POST("service/rooms")
    suspend fun getRoomNumber(@Header("accessToken") accessToken: String, @Body body: RequestBody): Response<ListHotelResponse>

    /** Replies "000" with the rooms of the stays going on now. */
    @POST("service/ongoing")
    suspend fun checkOnGoing(@Header("accessToken") accessToken: String, @Body body: RequestBody): Response<ListHotelResponse>

    /** Replies "000" while the hotel's PMS (its room system) is reachable. */
    @GET("service/pms")
    suspend fun checkPms(): Response<RoomResponse>

    /** The hotel's phone number in payload.phoneNumber. */
    @POST("service/call-us")
    suspend fun getCallWithUs(@Header("accessToken") accessToken: String, @Body body: RequestBody): Response<RoomResponse>

    /** The user's requests, for payload.roomNumber when it names a room, or for the stay payload.id. */
    @POST("my-request/list")
    suspend fun getMyRequest(@Header("accessToken") accessToken: String, @Body body: RequestBody): Response<com.garlevio.mrahotel.model.myrequest.MyRequestResponse>

    @GET("service/wifi")
    suspend fun loadListWifi(@Header("apiKey") apiKey: String): Response<com.garlevio.mrahotel.model.service.WifiResponse>

    @GET("service/recommendation")
    suspend fun loadListRecommendation(@Header("apiKey") apiKey: String): Response<OtherFacilitiesResponse>

    // trips
    /** The guest's upcoming and ongoing bookings, each with its type, room and hotel. */
    @POST("trips/active")
    suspend fun getActiveTrips(@Header("accessToken") accessToken: String, @Body body: RequestBody): Response<ListHotelResponse>

    /** The guest's past bookings at the hotel named by payload.hotelId. */
    @POST("trips/history")
    suspend fun getHistoryTrips(@Header("accessToken") accessToken: String, @Body body: RequestBody): Response<ListHotelResponse>

    @POST("trips/upcoming/detail")
    suspend fun getDetailUpComing(@Header("accessToken") accessToken: String, @Body body: RequestBody): Response<com.garlevio.mrahotel.ui.trips.active.ongoing.OnGoingResponse>

    @POST("trips/ongoing/detail")
    suspend fun getDetailOnGoing(@Header("accessToken") accessToken: String, @Body body: RequestBody): Response<com.garlevio.mrahotel.ui.trips.active.ongoing.OnGoingResponse>

    /** Checks in the upcoming booking payload.id; the reply is the now ongoing stay with its room number. */
    @POST("trips/check-in")
    suspend fun checkIn(@Header("accessToken") accessToken: String, @Body body: RequestBody): Response<com.garlevio.mrahotel.ui.trips.active.ongoing.OnGoingResponse>

    // restaurant
    @POST("resto/list")
    suspend fun getListResto(@Body body: RequestBody, @Header("accessToken") accessToken: String): Response<ListRestoResponse>

    @POST("resto/menu")
    suspend fun getRestoLoadMore(@Body body: RequestBody, @Header("accessToken") accessToken: String): Response<RestoResponse>

    @POST("resto/sections")
    suspend fun getResto(@Header("accessToken") accessToken: String, @Body body: RequestBody): Response<RestoResponse?>

    @POST("resto/order")
    suspend fun createOrder(@Header("accessToken") accessToken: String, @Body body: RequestBody): Response<DetailRestoResponse>

    @POST("resto/order-multiple")
    suspend fun createOrderMultiple(@Header("accessToken") accessToken: String, @Body body: RequestBody): Response<DetailRestoResponse>

    /** Replies with a JSON object holding "webView", the payment page. */
    @POST("resto/v2/order")
    fun createOrderRestoV2(@Body body: RequestBody): Call<JsonObject>

    @POST("resto/v2/order-multiple")
    fun createOrderMultipleRestoV2(@Body body: RequestBody): Call<JsonObject>

    /**
     * The hotel's food vouchers. Each payload entry is one voucher: id is its code, judulPromo its
     * title, jenisHarga "%" for a percentage or "Rp" for an amount, harga the percentage or amount.
     */
    @POST("resto/voucher")
    suspend fun getVoucherResto(@Body body: RequestBody, @Header("accessToken") accessToken: String): Response<AccomodationResponse>

    // chat and calls
    @POST("upload-file")
    fun uploadFile(@Header("accessToken") accessToken: String, @Body body: JsonObject): Call<UploadFile>

    @POST("ip-phone")
    suspend fun getIpPhone(@Header("accessToken") accessToken: String, @Body body: RequestBody): Response<IpphoneResponse>
}

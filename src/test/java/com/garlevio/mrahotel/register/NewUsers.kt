package com.garlevio.mrahotel.register

import com.garlevio.mrahotel.StandInServer
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.jsonBody
import kotlinx.coroutines.runBlocking

/** How many OTPs the stand-in server has printed for a phone number or an e-mail address. */
fun otpCount(who: String) = StandInServer.console.count { it.startsWith("OTP for $who:") }

/** The OTP printed after [before] earlier ones for [who]; the console line can come just after the server's reply. */
fun nextOtp(who: String, before: Int = 0): String {
    val deadline = System.currentTimeMillis() + 10000
    while (otpCount(who) <= before && System.currentTimeMillis() < deadline) Thread.sleep(20)
    return StandInServer.otpFor(who)
}

/** A phone number no other test uses. */
fun freshPhone(prefix: String) = prefix + (System.nanoTime() % 100000000).toString().padStart(8, '0')

/** Registers a new user with a password through the server's registration calls; returns its phone number. */
fun registeredUser(prefix: String, name: String, password: String): String {
    val phone = freshPhone(prefix)
    runBlocking {
        val api = ApiFactory.apiService
        api.registerPhoneNumber(jsonBody("phoneNumber" to phone))
        api.verifyOTP(jsonBody("emailOrTelp" to phone, "otp" to nextOtp(phone)))
        api.createUser(jsonBody("phoneNumber" to phone, "name" to name, "email" to "$phone@example.com",
            "password" to password, "confirmPassword" to password))
    }
    return phone
}

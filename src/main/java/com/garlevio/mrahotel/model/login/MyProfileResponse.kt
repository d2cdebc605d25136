/*
 * The signed-in user's profile as the profile call returns it. Every field defaults to null, so a
 * key missing from the reply stays null.
 */
package com.garlevio.mrahotel.model.login

class MyProfileResponse(
    var userId: String? = null,
    var name: String? = null,
    var email: String? = null,
    var statusEmail: String? = null,
    var phoneNumber: String? = null,
    var statusPhoneNumber: String? = null,
    var address: String? = null,
    var birthdayPlace: String? = null,
    var birthdayDate: String? = null
)

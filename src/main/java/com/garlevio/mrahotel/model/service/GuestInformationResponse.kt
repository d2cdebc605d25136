/*
 * Holds a guest's name, noTelp, email and address, each null until set.
 */
package com.garlevio.mrahotel.model.service

class GuestInformationResponse {
    var name: String? = null
    var noTelp: String? = null
    var email: String? = null
    var address: String? = null
}

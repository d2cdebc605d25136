/*
 * A name and password pair, filled from a reply's JSON.
 */
package com.garlevio.mrahotel.model

class PayloadWifiResponse {
    var name: String? = null
    var password: String? = null
}

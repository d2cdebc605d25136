/*
 * One entry of the ip-phone reply, with a name and an image.
 */
package com.garlevio.mrahotel.model.ipphone

class IpphonePayloadResponse {
    var name: String? = null
    var image: String? = null
}

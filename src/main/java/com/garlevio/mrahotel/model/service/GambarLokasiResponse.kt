/*
 * Holds a single image address in urlImg, null until set.
 */
package com.garlevio.mrahotel.model.service

class GambarLokasiResponse {
    var urlImg: String? = null
}

package com.garlevio.mrahotel.data.api

/**
 * The hotel server's address, the one setting every address of the app is built from. It is read
 * once, when first used, from the JVM system property "mrahotel.server" (for example
 * -Dmrahotel.server=http://127.0.0.1:9000/) and ends with "/".
 */
object ServerConfig {
    val baseUrl: String by lazy { System.getProperty("mrahotel.server", "http://127.0.0.1:8088/") }

    /** The Socket.IO chat server runs on the same host. */
    val socketUrl: String get() = baseUrl

    /** Where ApiService.uploadFile posts an image. */
    val uploadUrl: String get() = baseUrl + "upload-file"

    /** The payment instruction page for a method such as "bniva" or "banktransfer". */
    fun paymentUrl(method: String): String = baseUrl + "payment/paymentinstruction?method=$method&lang=en"
}

/*
 * Plain holder with nullable fields only, so any field the server leaves out stays null; the two
 * commented groups split the fields by the kind of item they describe.
 */
package com.garlevio.mrahotel.model.room

/** A booking extra, or a promotion. */
class PayloadVoucherResponse {
    var id: String? = null

    // extra
    var namaEkstra: String? = null
    var hargaEkstra: Int? = null
    var maxQtyEkstra: Int? = null
    var jenisHarga: String? = null
    var gambarEkstra: String? = null
    var idEkstra: String? = null
    var harga: Int? = null
    var qtyEkstra: Int? = null

    // promotion
    var judulPromo: String? = null
    var gbrPromo: String? = null
    var tglMulaiPromo: String? = null
    var tglAkhirPromo: String? = null
    var deskripsiPromo: String? = null
}

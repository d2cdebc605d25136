/*
 * Binds a list of available rooms to cards in a RecyclerView. Each card shows a formatted price,
 * the stock, a discount badge, an image and a nested list of packages. onBindViewHolder derives
 * all text from one RoomAvailableResponse and toggles the promo layouts by discount code and
 * discount type. It then builds a fresh ListRoomPackageAdapter for the card's packages. Before any
 * tap, the host must set setOnItemClickCallback for whole cards and setRvItemClickListener for
 * package rows, which reports both the parent and child positions.
 */
package com.garlevio.mrahotel.ui.book.room

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.room.RoomAvailableResponse
import com.garlevio.mrahotel.model.room.RoomPackageResponse
import com.garlevio.mrahotel.ui.adapter.ListRoomPackageAdapter
import java.text.DecimalFormat

class ListRoomAvailableAdapter (val listRoomAvailable : ArrayList<RoomAvailableResponse>)
    : RecyclerView.Adapter<ListRoomAvailableAdapter.ListViewHolder>() {

    private var context: Context? = null
    /**
     * Scratch state shared by all binds and overwritten for each card that has packages, so it
     * holds only the most recently bound card's packages.
     */
    private var dataRoomPackage : List<RoomPackageResponse>? = null
    private lateinit var rvItemClickListener: OnRvItemClickListener

    private var listRoomPackage = ArrayList<RoomPackageResponse>()

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var txtPriceRoom : TextView = itemView.findViewById(R.id.txtPriceRoom)
        var txtBigSale : TextView = itemView.findViewById(R.id.txtBigSale)
        var txtPriceNormal : TextView = itemView.findViewById(R.id.txtPriceNormal)
        var txtPriceDiscount : TextView = itemView.findViewById(R.id.txtPriceDiscount)
        var txtPriceDiscount2 : TextView = itemView.findViewById(R.id.txtPriceDiscount2)
        var txtPriceDiscount3 : TextView = itemView.findViewById(R.id.txtPriceDiscount3)

        var txtUpTo : TextView = itemView.findViewById(R.id.txtUpTo)
        var txtOFF : TextView = itemView.findViewById(R.id.txtOFF)
        var txtRoomName : TextView = itemView.findViewById(R.id.txtRoomName)

        var rlBigSale : RelativeLayout = itemView.findViewById(R.id.rlBigSale)
        var txtStockRoom : TextView = itemView.findViewById(R.id.txtStockRoom)
        var rlBackgroundRoomImage : ImageView = itemView.findViewById(R.id.rlBackgroundRoomImage)
        var rlNoPromo : RelativeLayout = itemView.findViewById(R.id.rlNoPromo)
        var rlPromo : RelativeLayout = itemView.findViewById(R.id.rlPromo)
        var rlBigSalePercantage : RelativeLayout = itemView.findViewById(R.id.rlBigSalePercantage)
        var rlPromoNight : RelativeLayout = itemView.findViewById(R.id.rlPromoNight)
        var rvRoomPackage : RecyclerView = itemView.findViewById(R.id.rvRoomPackage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_room_data,parent,false)
        // Done once per inflated view rather than on every bind; the nested list gets a vertical
        // layout manager built from the parent's context.
        view.findViewById<RecyclerView>(R.id.rvRoomPackage).setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.rvRoomPackage).layoutManager = LinearLayoutManager(parent.context)
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listRoomAvailable.size
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val roomAvailable = listRoomAvailable[position]
        val priceDec = setCurrencyFormat(roomAvailable.price.toString())
        val priceDisc = setCurrencyFormat(roomAvailable.priceAfterDisc.toString())

        holder.txtStockRoom.text = "${roomAvailable.stock.toString()} Room Left"
        holder.txtBigSale.text = roomAvailable.typeDisc
        // Example: with comma grouping, 150000 formats as "150,000.00". Dropping the last two
        // characters leaves "150,000.", and the suffix makes "Rp. 150,000.-". Separators follow
        // the device's default locale.
        holder.txtPriceNormal.text = "Rp. ${priceDec?.substring(0,priceDec.length-2)}-"
        holder.txtPriceDiscount2.text = "Rp. ${priceDec?.substring(0,priceDec.length-2)}-"
        holder.txtPriceDiscount3.text = "Rp. ${priceDec?.substring(0,priceDec.length-2)}-"
        holder.txtPriceDiscount.text = "Rp. ${priceDisc?.substring(0,priceDisc.length-2)}-"

        // The value's text form must be exactly "true" for the banner to show; anything else hides
        // it.
        if (roomAvailable.bigSale!!.toString() == "true"){
            holder.rlBigSale.visibility = View.VISIBLE
        }
        else{
            holder.rlBigSale.visibility= View.GONE
        }

        // A discount code of "-" means no promo, so of the four blocks only the no-promo one
        // shows.
        if (roomAvailable.discCode.equals("-")){
            holder.rlPromo.visibility = View.GONE
            holder.rlNoPromo.visibility = View.VISIBLE
            holder.rlBigSalePercantage.visibility = View.GONE
            holder.rlPromoNight.visibility = View.GONE
        }
        else{
            holder.rlPromo.visibility = View.VISIBLE
            holder.rlNoPromo.visibility = View.GONE
            holder.rlBigSalePercantage.visibility = View.VISIBLE
            holder.rlPromoNight.visibility = View.GONE
        }

        // The room text is expected as "Name - Price", e.g. "Deluxe - 500K". Here +2 skips the
        // dash and the space after it, giving "500K", and the name below uses -1 to drop the space
        // before the dash, giving "Deluxe". With no dash, indexOf returns -1 and substring throws.
        holder.txtPriceRoom.text = roomAvailable.room?.substring(roomAvailable.room!!.indexOf("-")+2,roomAvailable.room!!.length)
        holder.txtRoomName.text = roomAvailable.room?.substring(0,roomAvailable.room!!.indexOf("-")-1)

        if (roomAvailable != null){
            Glide.with(holder.itemView.context).load(roomAvailable.image).fitCenter().into(holder.rlBackgroundRoomImage)
        }
        else
        {
            holder.rlBackgroundRoomImage.setImageResource(R.mipmap.example_room)
        }

        when {
            // A type containing "Rp" is matched before the night check. This block runs after the
            // promo toggles so the night branch can override their visibility.
            roomAvailable.typeDisc!!.contains("Rp") -> {
                holder.txtOFF.text = ""
                holder.txtUpTo.text = ""
                holder.txtBigSale.text = "SALE"
            }
            roomAvailable.typeDisc!!.contains("Nights") || roomAvailable.typeDisc!!.contains("Night") -> {
                // disc must parse as an integer; "2" reads as FREE 2 Nights, "1" as FREE 1 Night.
                if (roomAvailable.disc!!.toInt() > 1){
                    holder.txtOFF.text = "Nights"
                }
                else{
                    holder.txtOFF.text = "Night"
                }
                holder.txtUpTo.text = "FREE"
                holder.txtBigSale.text = roomAvailable.disc
                holder.rlPromo.visibility = View.GONE
                holder.rlNoPromo.visibility = View.GONE
                holder.rlPromoNight.visibility = View.VISIBLE
            }
            else -> {
                // No labels of their own; clears those of a row bound to this holder before.
                holder.txtOFF.text = ""
                // Bound holders are reused, so each branch sets or clears every label it touches.
                holder.txtUpTo.text = ""
            }
        }
        // adapterPosition is read at tap time, so the callback gets the row's current item even
        // after the list shifts. The callback must be set first, or the lateinit access throws.
        holder.itemView.setOnClickListener {
            onItemClickCallback.onItemClicked(listRoomAvailable[holder.adapterPosition])
        }

        if (roomAvailable.paket != null && roomAvailable.paket!!.isNotEmpty()){
            this.dataRoomPackage = roomAvailable.paket

            listRoomPackage.clear()
            if (this.dataRoomPackage != null){
                listRoomPackage.addAll(dataRoomPackage!!)
            }

            // Each card gets its own copy, since listRoomPackage is refilled for the next card.
            val childAdapter = ListRoomPackageAdapter(ArrayList(listRoomPackage))
            holder.rvRoomPackage.adapter = childAdapter
            childAdapter.setOnItemClickCallback(object: ListRoomPackageAdapter.OnItemClickCallback {
                override fun OnItemClicked(childPosition: Int) {
                    // The package listener follows the same rule: if it was never set, a tap
                    // throws. The parent position is also read at tap time.
                    rvItemClickListener.onRvItemClickListener(holder.adapterPosition, childPosition, listRoomAvailable[holder.adapterPosition])
                }
            })
        } else {
            // Clears a nested list that a recycled holder may still show from an earlier card.
            holder.rvRoomPackage.adapter = null
        }
    }

    fun setCurrencyFormat(amount: String): String? {
        return DecimalFormat("###,###,##0.00").format(amount.toDouble())
    }

    private lateinit var onItemClickCallback: ListRoomAvailableAdapter.OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: ListRoomAvailableAdapter.OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    interface OnItemClickCallback{
        fun onItemClicked(data:RoomAvailableResponse?)
    }

    fun setRvItemClickListener(rvItemClickListener: OnRvItemClickListener) {
        this.rvItemClickListener = rvItemClickListener
    }

    /**
     * Receives the card's position, the tapped package's position within that card, and the card's
     * item.
     */
    interface OnRvItemClickListener {
        fun onRvItemClickListener(
            parentPosition: Int,
            childPosition: Int,
            data: RoomAvailableResponse?
        )
    }
}

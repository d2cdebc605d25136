/*
 * Lists extras in a RecyclerView and records each one the user adds as numbered entries in the
 * "dataRoomOrder" shared preferences, asking DetailPemesananActivity to reload the order after
 * every change. Binding reads an extra's quantity and entry index from the two maps, so a recycled
 * row shows the same state again. The add, increase and minus listeners each update the bind's
 * local counters, the maps and the stored quantity together. The context is only set in
 * onCreateViewHolder, so preference writes and dialogs depend on a view holder having been
 * created.
 */
package com.garlevio.mrahotel.ui.adapter

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.room.PayloadVoucherResponse
import com.garlevio.mrahotel.ui.book.room.detail.DetailPemesananActivity

/**
 * The list shown by the adapter, which deleteItem can shrink.
 */
class ListAccomodationAdapter(val listAccomodation: ArrayList<PayloadVoucherResponse>) : RecyclerView.Adapter<ListAccomodationAdapter.ListViewHolder>() {

    /**
     * Assigned in onCreateViewHolder; dialogError or setDataRoomOrderQuantity called before any
     * view holder exists would throw UninitializedPropertyAccessException.
     */
    private lateinit var context : Context
    /**
     * Each add click appends a new PayloadVoucherResponse holding the quantity at that moment.
     */
    val data = ArrayList<PayloadVoucherResponse>()
    // The quantity and the order entry of each extra by its id, kept for when its row is bound again.
    private val quantities = HashMap<String?, Int>()
    private val orderEntries = HashMap<String?, Int>()

    /**
     * A row click before setOnItemClickCallback was called throws, because this lateinit is still
     * unset.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.item_accomodation,
            parent,
            false
        )
        context = parent.context
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int = listAccomodation.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {

        // These counters belong to this bind and the click listeners capture them. A rebound row
        // takes up the quantity and order entry its extra had.
        val accomodationData = listAccomodation[position]
        var qty = quantities[accomodationData.id] ?: 0
        var dataLengthOrder = orderEntries[accomodationData.id] ?: 0
        // The value set here is replaced a few lines below by the extra's maxQtyEkstra.
        var maxQty = 0

        holder.txtName.text = accomodationData.namaEkstra
        // the last two characters of the formatted amount are cut off, e.g. "Rp. 1,000.-"
        val priceFormat = setCurrencyFormat(accomodationData.hargaEkstra.toString())
        holder.txtPrice.text = "Rp. ${priceFormat?.substring(0, priceFormat.length - 2)}-"

        holder.txtName.text = accomodationData.namaEkstra
        // A null maxQtyEkstra throws NullPointerException here.
        maxQty = accomodationData.maxQtyEkstra!!

        holder.txtJenisHarga.text = accomodationData.jenisHarga

        // A maximum of zero marks the extra as unavailable, so the unavailable view replaces the
        // add button.
        if(accomodationData.maxQtyEkstra == 0){
            holder.btnAdd.visibility = View.INVISIBLE
            holder.btnUnavailable.visibility = View.VISIBLE
        }else{
            holder.btnAdd.visibility = View.VISIBLE
            holder.btnUnavailable.visibility = View.INVISIBLE
        }
        // An extra already added shows its plus bar and quantity instead of add.
        holder.btnPlus.visibility = if (qty > 0) View.VISIBLE else View.INVISIBLE
        if (qty > 0) holder.btnAdd.visibility = View.INVISIBLE
        holder.txtQty.text = qty.toString()

        if (accomodationData != null) {
            Glide.with(holder.itemView.context)
                .load(accomodationData.gambarEkstra)
                .fitCenter()
                .into(holder.iconFood)
        } else {
            holder.iconFood.setImageResource(R.mipmap.example_food)
        }

        // "dataSize" gives the index this extra is written at, and dataLengthOrder keeps it for
        // later quantity changes. For example, with dataSize "2" the extra is stored as itemId2
        // and its siblings, dataSize becomes "3", and this row's increase and minus clicks then
        // write itemQuantity2.
        holder.btnAdd.setOnClickListener {

            qty += 1

            val sharedPrefs = context.getSharedPreferences("dataRoomOrder", MODE_PRIVATE)
            var dataLength : Int = sharedPrefs.getString("dataSize", "0")!!.toInt()
            dataLengthOrder = sharedPrefs.getString("dataSize", "0")!!.toInt()

            Log.e("TAG", "dataLength : $dataLength" )

            val orderItem = PayloadVoucherResponse()
            orderItem.idEkstra = accomodationData.id
            orderItem.harga = accomodationData.hargaEkstra
            orderItem.qtyEkstra = qty
            orderItem.jenisHarga = accomodationData.jenisHarga
            data.add(orderItem)

            // the order is stored as numbered entries; "dataSize" holds the next free index
            val editor = context.getSharedPreferences("dataRoomOrder", MODE_PRIVATE).edit()
            editor.putString("itemId$dataLength", accomodationData.id)
            editor.putString("itemPrice$dataLength", accomodationData.hargaEkstra.toString())
            editor.putString("itemQuantity$dataLength", qty.toString())
            editor.putString("itemJenisHarga$dataLength", accomodationData.jenisHarga)

            dataLength++
            editor.putString("dataSize", dataLength.toString())

            // commit writes synchronously, so the entry is stored before loadDataOrderRoom is
            // called.
            editor.commit()
            quantities[accomodationData.id] = qty
            orderEntries[accomodationData.id] = dataLengthOrder

                holder.btnAdd.visibility = View.INVISIBLE
                holder.btnPlus.visibility = View.VISIBLE
                holder.txtQty.text = qty.toString()

                DetailPemesananActivity.loadDataOrderRoom()

        }

        holder.btnIncrease.setOnClickListener {

            // The increase stops at the extra's maximum. With a maximum of 3 and qty 3, the row
            // shows "3 max." and nothing is stored.
            if(qty != maxQty){
                qty += 1
                setDataRoomOrderQuantity(qty, dataLengthOrder)
                quantities[accomodationData.id] = qty
                holder.txtQty.text = qty.toString()
                DetailPemesananActivity.loadDataOrderRoom()
            }else{
                holder.txtQty.text = qty.toString() + " max."
            }

        }

        holder.btnMinus.setOnClickListener {

            // Going from 1 to 0 puts the row back in its add state and stores quantity "0". The
            // numbered entry keeps its index, and "dataSize" is not decreased.
            if(qty==1){
                holder.btnAdd.visibility = View.VISIBLE
                holder.btnPlus.visibility = View.INVISIBLE
                holder.txtQty.text = qty.toString()
                qty -= 1

            }else{
                qty -= 1
            }
            holder.txtQty.text = qty.toString()
            setDataRoomOrderQuantity(qty, dataLengthOrder)
            quantities[accomodationData.id] = qty
            DetailPemesananActivity.loadDataOrderRoom()

        }

        holder.itemView.setOnClickListener {
            // The position is read when the click happens rather than captured at bind time, so
            // after deleteItem the row reports the item it now shows.
            onItemClickCallback.onItemClicked(listAccomodation[holder.adapterPosition])
        }

    }


    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtName: TextView = itemView.findViewById(R.id.txtName)
        var txtPrice: TextView = itemView.findViewById(R.id.txtPrice)
        var txtJenisHarga: TextView = itemView.findViewById(R.id.txtJenisHarga)

        var iconFood : ImageView = itemView.findViewById(R.id.iconFood)

        var btnAdd : RelativeLayout = itemView.findViewById(R.id.btnAddItem)

        var btnUnavailable : RelativeLayout = itemView.findViewById(R.id.btnUnavailable)
        var btnPlus: RelativeLayout = itemView.findViewById(R.id.btnPlus)
        var txtQty: TextView = itemView.findViewById(R.id.txtQty)
        var btnIncrease: RelativeLayout = itemView.findViewById(R.id.btnIncrease)
        var btnMinus: RelativeLayout = itemView.findViewById(R.id.btnMinus)


    }

    interface OnItemClickCallback {
        fun onItemClicked(data: PayloadVoucherResponse)
    }

    fun setCurrencyFormat(amount: String): String? {
        val DEFAULT_PATTERN = "###,###,##0.00"
        val formatter = java.text.DecimalFormat(DEFAULT_PATTERN)
        return formatter.format(amount.toDouble())
    }

    fun deleteItem(index: Int)
    {
        // Only the displayed list changes. The maps keyed by id and the stored order entries stay
        // as they are.
        listAccomodation.removeAt(index)
        notifyDataSetChanged()
    }

    fun dialogError(msg: String)
    {
        // The dialog is built on the context of the parent from the most recent onCreateViewHolder
        // call.
        val alertDialog: androidx.appcompat.app.AlertDialog.Builder = androidx.appcompat.app.AlertDialog.Builder(context)
        alertDialog.setTitle("Warning")
        alertDialog.setIcon(R.mipmap.ic_dip)
        alertDialog.setPositiveButton("OK"){ dialog, _ -> dialog.dismiss() }
        alertDialog.setMessage(msg)
        alertDialog.show()
    }

    /**
     * Only the quantity at the given index is overwritten. The item's other fields and "dataSize"
     * stay unchanged.
     */
    fun setDataRoomOrderQuantity(qty : Int, dataLength: Int){

        val editor = context.getSharedPreferences("dataRoomOrder", MODE_PRIVATE).edit()
        editor.putString("itemQuantity$dataLength", qty.toString())

        editor.commit()

    }

}

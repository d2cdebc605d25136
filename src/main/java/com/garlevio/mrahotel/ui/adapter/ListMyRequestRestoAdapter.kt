/*
 * Shows the items of one request in a RecyclerView, one row per MyRequestModel, and reports taps
 * through a callback set from outside. The adapter reads the same list object it was given, so the
 * owner must notify the adapter after changing that list.
 */
package com.garlevio.mrahotel.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.myrequest.MyRequestModel

/** The items of one request (order): name, quantity and price. A tap hands the item to the callback. */
class ListMyRequestRestoAdapter(val listMyRequest: ArrayList<MyRequestModel>) :
    RecyclerView.Adapter<ListMyRequestRestoAdapter.ListViewHolder>() {

    /**
     * Stays null until setOnItemClickCallback is called, so taps before then do nothing.
     */
    private var onItemClickCallback: OnItemClickCallback? = null

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_request_resto, parent, false)
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int = listMyRequest.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val data = listMyRequest[position]
        holder.txtNameItem.text = data.namaItem
        holder.txtQtyItem.text = "${data.qty} x"
        // A null price shows as 0. "%,.0f" groups thousands and rounds to whole units in the
        // default locale, so 15000.0 becomes "Rp. 15,000" under an English locale.
        holder.txtPriceItem.text = "Rp. ${String.format("%,.0f", data.harga ?: 0.0)}"
        holder.itemView.setOnClickListener {
            // The item is looked up by the holder's position at tap time rather than the bound
            // position, because the row may have moved since it was bound.
            onItemClickCallback?.onItemClicked(listMyRequest[holder.adapterPosition])
        }
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: MyRequestModel)
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtNameItem: TextView = itemView.findViewById(R.id.txtNameItem)
        var txtQtyItem: TextView = itemView.findViewById(R.id.txtQtyItem)
        var txtPriceItem: TextView = itemView.findViewById(R.id.txtPriceItem)
    }
}

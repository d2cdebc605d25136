/*
 * Shows one row per OnGoingOthersResponse with its name and description, and refreshes in place
 * through update. The adapter reads the list object passed to it, so update rewrites that same
 * list, which the caller also holds. The class is open, so subclasses reuse this binding and click
 * handling.
 */
package com.garlevio.mrahotel.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.service.OnGoingOthersResponse

/**
 * Rows of the hotel's events, facilities or nearby places: the name and the description. A tap hands
 * the row's item to the callback.
 */
open class ListOngoingOthersAdapter(val listOthers: ArrayList<OnGoingOthersResponse>) :
    RecyclerView.Adapter<ListOngoingOthersAdapter.ListViewHolder>() {

    /**
     * Null until a callback is set, so taps before that are ignored.
     */
    private var onItemClickCallback: OnItemClickCallback? = null

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_others, parent, false)
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int = listOthers.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val data = listOthers[position]
        // Items that carry namaEvent show it; items without it fall back to nama.
        holder.txtNameOthers.text = data.namaEvent ?: data.nama
        holder.txtDescOthers.text = data.deskripsi
        holder.itemView.setOnClickListener {
            // The item is read by the holder's current position at tap time, not by the position
            // it was bound at.
            onItemClickCallback?.onItemClicked(listOthers[holder.adapterPosition])
        }
    }

    /** Shows the items of list, in its order, in place of the current rows. */
    fun update(list: ArrayList<OnGoingOthersResponse>) {
        // Because clear runs first, list must not be listOthers itself, or the rows end up empty;
        // this also empties the caller's original list.
        listOthers.clear()
        listOthers.addAll(list)
        // Every row is redrawn, since no per-item change is tracked.
        notifyDataSetChanged()
    }

    interface OnItemClickCallback {
        fun onItemClicked(dataList: OnGoingOthersResponse?)
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtNameOthers: TextView = itemView.findViewById(R.id.txtNameOthers)
        var txtDescOthers: TextView = itemView.findViewById(R.id.txtDescOthers)
    }
}

/*
 * Binds each FacilityResponse to an item_facility row, loads its icon address with Glide, and
 * passes the tapped facility to a callback that must be set first.
 */
package com.garlevio.mrahotel.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.room.FacilityResponse

/**
 * One row per room facility: its icon and name.
 */
class ListFacilityAdapter(val listFacility: ArrayList<FacilityResponse>) : RecyclerView.Adapter<ListFacilityAdapter.ListViewHolder>() {
    /**
     * lateinit: setOnItemClickCallback must be called before any row is tapped.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_facility, parent, false)
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int = listFacility.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val resp = listFacility[position]
        holder.txtFacilityName.text = resp.name
        // Each bind starts a new Glide load, which replaces any pending one on the recycled
        // ImageView.
        Glide.with(holder.itemView.context).load(resp.icon).into(holder.imgFacility)
        holder.itemView.setOnClickListener {
            // The position is read at tap time, so the facility reported is the row's current one.
            onItemClickCallback.onItemClicked(listFacility[holder.adapterPosition])
        }
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: FacilityResponse)
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtFacilityName: TextView = itemView.findViewById(R.id.txtFacilityName)
        var imgFacility: ImageView = itemView.findViewById(R.id.imgFacility)
    }
}

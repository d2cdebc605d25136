/*
 * Lists Wi-Fi entries by name and password, one row per PayloadWifiResponse, and passes the tapped
 * entry to a callback set through setOnItemClickCallback. That setter must run before the first
 * tap, because the click listener reads the lateinit field.
 */
package com.garlevio.mrahotel.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.PayloadWifiResponse

class ListWifiAdapter (val listWifi: ArrayList<PayloadWifiResponse>) : RecyclerView.Adapter<ListWifiAdapter.ListViewHolder>() {
    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_wifi, parent, false)
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int = listWifi.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {

        val wifi = listWifi[position]

        // Each bind overwrites both fields, so a recycled row never keeps the previous entry's
        // text.
        holder.txtNameWifi.text =  wifi.name
        holder.txtPasswordWifi.text =  wifi.password

        holder.itemView.setOnClickListener {
            // The item is looked up by adapterPosition when tapped, not by the bound position, so
            // a row that has moved since binding still reports its current entry.
            onItemClickCallback.onItemClicked(listWifi[holder.adapterPosition])
        }
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: PayloadWifiResponse)
    }

    class ListViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtNameWifi: TextView = itemView.findViewById(R.id.txtNameWifi)
        var txtPasswordWifi: TextView = itemView.findViewById(R.id.txtPasswordWifi)
    }
}

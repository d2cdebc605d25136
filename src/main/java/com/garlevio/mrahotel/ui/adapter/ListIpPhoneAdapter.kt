/*
 * Shows IP phone entries as rows in a RecyclerView, each with the entry's name and an icon. The
 * icon is loaded with Glide from the entry's image, or a bundled mipmap is used when the image is
 * null. Row taps go to a callback that the host registers through setOnItemClickCallback.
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
import com.garlevio.mrahotel.model.ipphone.IpphonePayloadResponse

class ListIpPhoneAdapter (val listIpPhone: ArrayList<IpphonePayloadResponse>) :
    RecyclerView.Adapter<ListIpPhoneAdapter.ListViewHolder>() {

    /**
     * Has no default value, so setOnItemClickCallback must be called before any row is tapped;
     * reading it unset throws UninitializedPropertyAccessException.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtNameIpPhone: TextView = itemView.findViewById(R.id.txtNameIpPhone)
        var iconIpPhone: ImageView = itemView.findViewById(R.id.iconIpPhone)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ipphone, parent, false)
        return ListViewHolder(view)
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val data = listIpPhone[position]
        holder.txtNameIpPhone.text = data.name
        // Only a null image falls back to the mipmap icon; any non-null value goes to Glide, which
        // scales it with fitCenter into the row's ImageView.
        if (data.image != null) {
            Glide.with(holder.itemView.context)
                .load(data.image)
                .fitCenter()
                .into(holder.iconIpPhone)
        } else {
            holder.iconIpPhone.setImageResource(R.mipmap.ic_fo)
        }

        holder.itemView.setOnClickListener {
            // Looks the item up by holder.adapterPosition when the tap happens, not by the bound
            // position, so the callback gets the item the row shows at that moment.
            onItemClickCallback.onItemClicked(listIpPhone[holder.adapterPosition])
        }
    }

    override fun getItemCount(): Int = listIpPhone.size

    interface OnItemClickCallback {
        fun onItemClicked(data: IpphonePayloadResponse)
    }
}

/*
 * Binds each PayloadResponse to an item_exclusive_offer card showing its title, its period text
 * and an image that Glide loads from gbrPromo.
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
import com.garlevio.mrahotel.model.PayloadResponse

/**
 * Exclusive offers, shown as cards in a sideways list; a click hands the offer to the callback.
 */
class ListExclusiveOfferAdapter(val list: ArrayList<PayloadResponse>) : RecyclerView.Adapter<ListExclusiveOfferAdapter.ListViewHolder>() {
    /**
     * Nullable, so a tap made before a callback is set does nothing.
     */
    private var onItemClickCallback: OnItemClickCallback? = null

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_exclusive_offer, parent, false)
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val item = list[position]
        holder.txtJudulPromo.text = item.judulPromo
        // The same period text as the detail screen: start "sd" (until) end.
        holder.txtPeriodePromo.text = "${item.tglMulaiPromo} sd ${item.tglAkhirPromo}"
        // Each bind starts a Glide load, which replaces any earlier load on the recycled
        // ImageView.
        Glide.with(holder.itemView.context).load(item.gbrPromo).into(holder.imgPromotion)
        holder.itemView.setOnClickListener {
            // The position is read at tap time, so a card that has moved since binding reports its
            // current offer.
            onItemClickCallback?.onItemClicked(list[holder.adapterPosition])
        }
    }

    interface OnItemClickCallback {
        fun onItemClicked(dataList: PayloadResponse?)
    }

    /**
     * The views are looked up once per holder and reused as rows are recycled.
     */
    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgPromotion: ImageView = itemView.findViewById(R.id.imgPromotion)
        var txtJudulPromo: TextView = itemView.findViewById(R.id.txtJudulPromo)
        var txtPeriodePromo: TextView = itemView.findViewById(R.id.txtPeriodePromo)
    }
}

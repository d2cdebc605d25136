/*
 * Uses the platform's one-line list layout, shows only a category count per section, and passes
 * the tapped section to a callback set by the caller.
 */
package com.garlevio.mrahotel.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.model.resto.SectionResponse

/**
 * One row per menu section, giving its number of categories.
 */
class ListCategoriRestoAdapter(val listCategoriResto: ArrayList<SectionResponse>) : RecyclerView.Adapter<ListCategoriRestoAdapter.ListViewHolder>() {
    /**
     * lateinit: the callback must be set before any row is tapped.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtName: TextView = itemView.findViewById(android.R.id.text1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false)
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int = listCategoriResto.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        // A section with 3 categories shows "3 categories"; a null category list shows "0
        // categories".
        holder.txtName.text = "${listCategoriResto[position].categories?.size ?: 0} categories"
        holder.itemView.setOnClickListener {
            // The position is read at tap time, so the section reported is the row's current one.
            onItemClickCallback.onItemClicked(listCategoriResto[holder.adapterPosition])
        }
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: SectionResponse?)
    }
}

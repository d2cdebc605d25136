/*
 * Shows a guest's preferences, one IncludeResponse name per row, and reports a tap together with
 * the tapped row's view. Both callback methods have default bodies, so a caller implements only
 * the form it needs.
 */
package com.garlevio.mrahotel.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.room.IncludeResponse

/** The guest's preferences for a stay, one line each. */
class ListPreferenceAdapter(val listPreference: ArrayList<IncludeResponse>) :
    RecyclerView.Adapter<ListPreferenceAdapter.ListViewHolder>() {

    /**
     * Null until set, so a tap before then does nothing.
     */
    private var onItemClickCallback: OnItemClickCallback? = null

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_preference, parent, false)
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int = listPreference.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        holder.txtPreference.text = listPreference[position].name
        holder.itemView.setOnClickListener {
            // The tapped view is passed along with the item, and the item is looked up by the
            // holder's current position.
            onItemClickCallback?.onItemClicked(listPreference[holder.adapterPosition], it)
        }
    }

    /** The adapter calls the two-argument form, which by default hands the item to the other. */
    interface OnItemClickCallback {
        /**
         * Does nothing by default, so an implementation that overrides neither method ignores
         * taps.
         */
        fun onItemClicked(data: IncludeResponse?) {}
        fun onItemClicked(data: IncludeResponse, view: View) = onItemClicked(data)
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtPreference: TextView = itemView.findViewById(R.id.txtPreference)
    }
}

/*
 * Shows room packages in a RecyclerView, one row per entry of listRoomPackage, with category, a
 * breakfast label, the normal and discounted price, and a booking button. onBindViewHolder fills
 * the views that ListViewHolder looked up once per row. Prices pass through setCurrencyFormat and
 * are then cut to end in "-". A tap on the button hands the row position to the callback from
 * setOnItemClickCallback.
 */
package com.garlevio.mrahotel.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.room.RoomPackageResponse
import java.text.DecimalFormat

class ListRoomPackageAdapter(val listRoomPackage: ArrayList<RoomPackageResponse>) : RecyclerView.Adapter<ListRoomPackageAdapter.ListViewHolder>() {
    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_room_package, parent, false)
        return ListViewHolder(view)
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        // Holders are reused between rows, so both labels are hidden first and exactly one is
        // shown again below.
        holder.txIncludeBreakfast.visibility = View.GONE
        holder.txWithoutBreakfast.visibility = View.GONE

        val data = listRoomPackage[position]


        // A null breakfast value counts as no breakfast.
        if (data.breakfast == true) holder.txIncludeBreakfast.visibility = View.VISIBLE
        else holder.txWithoutBreakfast.visibility = View.VISIBLE

        holder.txPackageName.text = data.category
        // Drop the two decimal digits, keeping the separator before "-"
        val priceFormat = data.price.let { setCurrencyFormat(it.toString()) }
        // For example 150000 becomes "150,000.00", then "150,000.", and the row reads "Rp.
        // 150,000.-".
        holder.txPriceBefore.text =
            "Rp. " + priceFormat?.substring(0, priceFormat.length - 2) + "-"

        val discFormat = data.priceAfterDisc.let { setCurrencyFormat(it.toString()) }
        holder.txPriceAfter.text =
            "Rp. " + discFormat?.substring(0, discFormat.length - 2) + "-"

        // The listener keeps the position from bind time; the callback must be set before any tap,
        // as the lateinit field throws if read unset.
        holder.btnBookNow.setOnClickListener {
            onItemClickCallback.OnItemClicked(position)
        }

    }

    override fun getItemCount(): Int {
        return listRoomPackage.size
    }


    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txPackageName: TextView = itemView.findViewById(R.id.txPackageName)
        var txIncludeBreakfast: TextView = itemView.findViewById(R.id.txIncludeBreakfast)
        var txWithoutBreakfast: TextView = itemView.findViewById(R.id.txWithoutBreakfast)
        var txPriceBefore: TextView = itemView.findViewById(R.id.txPriceBefore)
        var txPriceAfter: TextView = itemView.findViewById(R.id.txPriceAfter)
        var btnBookNow: Button = itemView.findViewById(R.id.btnBookNow)

    }

    interface OnItemClickCallback {
        fun OnItemClicked(childPosition: Int)
    }

    public fun setCurrencyFormat(amount: String): String? {
        val formatter = DecimalFormat("###,###,##0.00")
        return formatter.format(amount.toDouble())
    }
}

/*
 * Lists the guest services of a stay, with each amount formatted as rupiah; the rows have no click
 * handling.
 */
package com.garlevio.mrahotel.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.room.GuestServiceResponse
import java.text.DecimalFormat

/** The guest services charged during a stay: name and amount, a "K" (credit) item shown negative. */
class ListServiceOnGoingAdapter(val listService: ArrayList<GuestServiceResponse>) :
    RecyclerView.Adapter<ListServiceOnGoingAdapter.ListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_guest_service, parent, false)
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int = listService.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val service = listService[position]
        holder.txtServiceName.text = service.serviceName
        // A null price counts as 0. The pattern always yields two decimals, so 150000.0 becomes
        // "150,000.00" with the default locale's symbols.
        val price = DecimalFormat("###,###,##0.00").format(service.pricePerUnit ?: 0.0)
        val sign = if (service.type == "K") "- " else ""
        // Cutting the last two characters drops the decimals but keeps the separator, so the
        // example shows "Rp. 150,000.-", or "- Rp. 150,000.-" for type "K".
        holder.txtNet.text = "${sign}Rp. ${price.substring(0, price.length - 2)}-"
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtServiceName: TextView = itemView.findViewById(R.id.txtServiceName)
        var txtNet: TextView = itemView.findViewById(R.id.txtNet)
    }
}

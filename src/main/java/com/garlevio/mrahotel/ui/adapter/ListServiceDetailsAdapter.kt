/*
 * Lists service charges in a RecyclerView, one row per ServiceDetailResponse in listSD, with the
 * service name, quantity times unit price, and a net amount. When an entry has no net value, the
 * row shows quantity multiplied by unit price instead. Amounts go through setCurrencyFormat, which
 * shows unparseable text as 0. The Context kept in onCreateViewHolder backs the warning and
 * success dialogs, so they work only after at least one row has been created.
 */
package com.garlevio.mrahotel.ui.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.room.ServiceDetailResponse
import java.text.DecimalFormat

class ListServiceDetailsAdapter(val listSD: ArrayList<ServiceDetailResponse>) :
    RecyclerView.Adapter<ListServiceDetailsAdapter.ListViewHolder>() {

    private lateinit var onItemClickCallback: OnItemClickCallback
    private lateinit var context: Context

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_guest_service, parent, false)
        // Only this line sets context; calling dialogError or dialogSuccess before any row is
        // created throws, since the lateinit field is unset.
        this.context = parent.context
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listSD.size
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {

        // Logged on every bind, so it repeats for each row that scrolls into view.
        Log.e("TAG", "SIZE : $itemCount")

        val data = listSD[position]
        holder.txtServiceName.text = data.serviceName

        // Drop the two decimal digits of the formatted amount
        val price = setCurrencyFormat(data.pricePerUnit.toString())
        // Here the decimal separator goes too and ",-" is added: 2 units at 25000 give
        // "25,000.00", then "25,000", and the row reads "2x Rp25,000,-".
        holder.txtQTY.text = "${data.quantity}x Rp" + price?.substring(0, price.length - 3) + ",-"

        // A null net becomes the text "null" in the template, so this branch runs only when net
        // has a value.
        if ("${data.net}" != "null") {
            val net = data.net?.let { setCurrencyFormat(it.toString()) }
            holder.txtNet.text = "Rp. " + net?.substring(0, net.length - 2) + "-"
        } else {

            // Multiplied as they come, e.g. 2.5 units at 10000 gives 25000. If either is null the
            // total is null and shows as 0.
            val totalPrice = data.pricePerUnit?.let { perUnit ->
                data.quantity?.times(perUnit)
            }
            val net = setCurrencyFormat(totalPrice.toString())
            holder.txtNet.text = "Rp. " + net?.substring(0, net.length - 2) + "-"
        }
    }

    fun setCurrencyFormat(amount: String): String? {
        val formatter = DecimalFormat("###,###,##0.00")
        // An amount missing from the reply arrives as "null" and shows as 0.
        return formatter.format(amount.toDoubleOrNull() ?: 0.0)
    }

    /**
     * Indexes run from 0 to size - 1; anything else makes removeAt throw
     * IndexOutOfBoundsException. The whole list is redrawn afterwards rather than just the removed
     * row.
     */
    fun deleteItem(index: Int) {
        listSD.removeAt(index)
        notifyDataSetChanged()
    }

    fun dialogError(msg: String) {
        AlertDialog.Builder(context)
            .setTitle("Warning")
            .setIcon(R.mipmap.ic_dip)
            .setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss()
            }.setMessage(msg).show()
    }

    fun dialogSuccess(msg: String) {
        AlertDialog.Builder(context)
            .setTitle("Success")
            .setIcon(R.mipmap.ic_dip)
            .setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss()
            }.setMessage(msg).show()
    }


    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtNet: TextView = itemView.findViewById(R.id.txtNet)
        var txtQTY: TextView = itemView.findViewById(R.id.txtQTY)
        var txtServiceName: TextView = itemView.findViewById(R.id.txtServiceName)
    }

    /**
     * Takes the row's data object, not its position as the room package callback does.
     */
    interface OnItemClickCallback {
        fun onItemClicked(data: ServiceDetailResponse)
    }

}

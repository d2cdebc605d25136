/*
 * Lists discount vouchers as rows that show the discount type and a rupiah amount. The parent's
 * Context, kept in onCreateViewHolder, lets onBindViewHolder read the primary colour from the
 * "mobileConfig" preferences. Tapping a row passes its voucher to the callback, and
 * setOnItemClickCallback must have set that callback before the first tap.
 */
package com.garlevio.mrahotel.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.room.DiscListResponse

import java.text.DecimalFormat

class ListVoucherListAdapter(val listVoucher: ArrayList<DiscListResponse>) : RecyclerView.Adapter<ListVoucherListAdapter.ListViewHolder>() {
    private lateinit var onItemClickCallback: OnItemClickCallback
    /**
     * This is assigned in onCreateViewHolder. RecyclerView creates a holder before it binds it, so
     * the field is set by the time onBindViewHolder reads it.
     */
    private lateinit var context: Context

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_voucher_list, parent, false)
        context = parent.context
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int = listVoucher.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val sharedPref = context.getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        val colorPrimaryCode = sharedPref?.getString("colorPrimary", "FF40C4FF")
        val resp = listVoucher[position]
        holder.txtDiscountText.text = resp.discType
        // Text colours change only when the stored value differs from the default. Otherwise the
        // layout's own colours stay. Stored values are hex digits without the leading "#".
        if (colorPrimaryCode.equals("FF40C4FF", false) == false){
            holder.txtAmountDiscount.setTextColor(Color.parseColor("#"+colorPrimaryCode.toString()))
            holder.txtDiscountText.setTextColor(Color.parseColor("#"+colorPrimaryCode.toString()))
        }
        // With the default locale's separators, a value of 1500 formats to "1,500.00", and the row
        // then shows "Rp. 1,500.-".
        val amount = setCurrencyFormat(resp.value.toString())
        // cut the two decimal digits, keeping the separator before "-"
        holder.txtAmountDiscount.text = "Rp. "+amount?.substring(0,amount?.length?.minus(2)!!)+"-"

        holder.itemView.setOnClickListener {
            // The item is looked up by adapterPosition at click time, not by the bound position,
            // so it still matches the row after the list shifts.
            onItemClickCallback.onItemClicked(listVoucher[holder.adapterPosition])
        }

    }

    fun setCurrencyFormat(amount: String) : String? {
        val formatter = DecimalFormat("###,###,##0.00")
        return formatter.format(java.lang.Double.valueOf(amount))
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: DiscListResponse)
    }

    class ListViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtDiscountText: TextView=itemView.findViewById(R.id.txtDiscountText)
        var txtAmountDiscount: TextView=itemView.findViewById(R.id.txtAmountDiscount)
    }
}

/*
 * Lists the user's food requests, one row per order, showing the restaurant name, the quantity and
 * a status badge. The badge's drawable, text colour and label are picked by matching the item's
 * status string. Tapping a row saves the order's kodeOrder in the "DetailMyRequest" shared
 * preferences and then opens DetailRequestActivity. The Context used for drawables, colours,
 * preferences, the activity start and the dialogs is only captured in onCreateViewHolder. So every
 * method that uses it, including dialogError and dialogSuccess, works only after at least one row
 * has been created.
 */
package com.garlevio.mrahotel.ui.adapter

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.data.api.ApiService
import com.garlevio.mrahotel.model.myrequest.DataModel
import com.garlevio.mrahotel.model.myrequest.ItemModel
import com.garlevio.mrahotel.ui.trips.service.myrequest.DetailRequestActivity

class ListItemFoodMyRequestAdapter(val listItemFood: ArrayList<ItemModel>) :
    RecyclerView.Adapter<ListItemFoodMyRequestAdapter.ListViewHolder>() {

    private lateinit var onItemClickCallback: OnItemClickCallback
    private val api: ApiService = ApiFactory.getApiService()
    /**
     * Assigned from the parent's context each time onCreateViewHolder runs; reading it before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private var dataModel: List<DataModel>? = null
    private var listData: ArrayList<DataModel> = ArrayList()


    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtNameCategori: TextView = itemView.findViewById(R.id.txtNameCategori)
        var status: TextView = itemView.findViewById(R.id.status)
        var txtQty: TextView = itemView.findViewById(R.id.txtQty)
        var llRootItem: LinearLayout = itemView.findViewById(R.id.llRootItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_food_my_request, parent, false)
        context = parent.context
        return ListViewHolder(view)
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val data = listItemFood[position]
        holder.txtNameCategori.text = data.namaResto
        // The quantity is shown with a fixed suffix, e.g. qty 3 gives "3 Item".
        holder.txtQty.text = "${data.qty} Item"

        holder.itemView.setOnClickListener {
            onItemClickCallback.onItemClicked(listItemFood[holder.adapterPosition])
        }

        // Read once per bind so each status branch can choose between the pre-API-16
        // setBackgroundDrawable call and the background property.
        val version = Build.VERSION.SDK_INT
        // The matches are exact and case-sensitive: "cancel" and "Canceled" both show as Canceled,
        // but "Pending" or "complete" match no branch and fall through to Paid.
        if (data.status.toString() == "cancel" || data.status.toString() == "Canceled") {
            // Below Jelly Bean (API 16) the older setBackgroundDrawable is used; from API 16 on,
            // the background property is set. Both paths apply the same drawable.
            if (version < Build.VERSION_CODES.JELLY_BEAN) holder.status.setBackgroundDrawable(
                ContextCompat.getDrawable(context, R.drawable.box_cancel_payment)) else holder.status.background =
                ContextCompat.getDrawable(context, R.drawable.box_cancel_payment)
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.flatRed))
            holder.status.text = "Canceled"
        } else if (data.status.toString() == "pending") {
            if (version < Build.VERSION_CODES.JELLY_BEAN) holder.status.setBackgroundDrawable(
                ContextCompat.getDrawable(context, R.drawable.box_waiting_payment)) else holder.status.background =
                ContextCompat.getDrawable(context, R.drawable.box_waiting_payment)
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.gray))
            holder.status.text = "Waiting Payment"
        } else if (data.status.toString() == "on progress") {
            if (version < Build.VERSION_CODES.JELLY_BEAN) holder.status.setBackgroundDrawable(
                ContextCompat.getDrawable(context, R.drawable.box_onprogres_payment)) else holder.status.background =
                ContextCompat.getDrawable(context, R.drawable.box_onprogres_payment)
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.flatyellow))
            holder.status.text = "On Progress"
        } else if (data.status.toString() == "Complete") {
            if (version < Build.VERSION_CODES.JELLY_BEAN) holder.status.setBackgroundDrawable(
                ContextCompat.getDrawable(context, R.drawable.box_complete_payment)) else holder.status.background =
                ContextCompat.getDrawable(context, R.drawable.box_complete_payment)
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.flatgreen2))
            holder.status.text = "Complete"
        } else {
            if (version < Build.VERSION_CODES.JELLY_BEAN) holder.status.setBackgroundDrawable(
                ContextCompat.getDrawable(context, R.drawable.box_paid)) else holder.status.background =
                ContextCompat.getDrawable(context, R.drawable.box_paid)
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.flatgreen2))
            holder.status.text = "Paid"
        }

        // Captures this bind's data, so the stored kodeOrder is the one for the order shown when
        // this row was last bound.
        holder.itemView.setOnClickListener {
            val pref = context.getSharedPreferences("DetailMyRequest", Context.MODE_PRIVATE)
            val editor = pref.edit()
            editor.putString("kodeOrder", data.kodeOrder)
            // commit writes synchronously, so the order code is already saved when
            // DetailRequestActivity starts on the next lines.
            editor.commit()
            val i = Intent(context, DetailRequestActivity::class.java)
            context.startActivity(i)
        }
    }

    override fun getItemCount(): Int = listItemFood.size

    /**
     * index must be within 0 until the list size or removeAt throws; notifyDataSetChanged then
     * rebinds every visible row, not just the rows after the removed one.
     */
    fun deleteItem(index: Int) {
        listItemFood.removeAt(index)
        notifyDataSetChanged()
    }

    /**
     * Builds a "Warning" dialog on the captured context, with a single OK button that only
     * dismisses it.
     */
    fun dialogError(msg: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }

    /**
     * Same layout as dialogError, but titled "Success"; OK only dismisses the dialog.
     */
    fun dialogSuccess(msg: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Success")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: ItemModel)
    }
}

package com.garlevio.mrahotel.ui.adapter

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.detailresto.ItemDetailRestoResponse
import java.text.DecimalFormat

/**
 * The order lines of every restaurant cart, with +/- controls. The list is kept by reference: the
 * caller refills it in place. A quantity change is written to the line's slot in
 * "dataRestoOrder<cart>" as "itemQuantity<index>", then reported through the callback.
 */
class ListDetailRestoItemAdapter(val listDetailResto: ArrayList<ItemDetailRestoResponse>) : RecyclerView.Adapter<ListItemRestoAdapter.ListViewHolder>() {
    private lateinit var context: Context
    private var onItemClickCallback: OnItemClickCallback? = null

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListItemRestoAdapter.ListViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_food, parent, false)
        context = parent.context
        return ListItemRestoAdapter.ListViewHolder(view)
    }

    override fun getItemCount(): Int = listDetailResto.size

    override fun onBindViewHolder(holder: ListItemRestoAdapter.ListViewHolder, position: Int) {
        val item = listDetailResto[position]
        holder.txtName.text = item.name
        // "12,100.00" is shown as "Rp. 12,100.-", as in the menu rows
        val price = DecimalFormat("###,###,##0.00").format((item.price ?: 0).toDouble())
        holder.txtPrice.text = "Rp. " + price.substring(0, price.length - 2) + "-"
        if (item.photos.isNullOrEmpty()) holder.iconFood.setImageResource(R.mipmap.example_food)
        else Glide.with(holder.itemView.context).load(item.photos).fitCenter().into(holder.iconFood)
        holder.btnAdd.visibility = View.GONE
        holder.btnPlus.visibility = View.VISIBLE
        holder.txtQty.text = item.quantity.toString()

        holder.btnIncrease.setOnClickListener { setQuantity(listDetailResto[holder.adapterPosition], 1) }
        holder.btnMinus.setOnClickListener { setQuantity(listDetailResto[holder.adapterPosition], -1) }
    }

    /**
     * The lines of all carts are mixed here and a line carries only its slot (index), so its cart
     * is the one whose slot holds the same item id. A line lowered to 0 stays stored with
     * quantity 0, which the order screen leaves out.
     */
    private fun setQuantity(item: ItemDetailRestoResponse, change: Int) {
        val qty = (item.quantity ?: 0) + change
        if (qty < 0) return
        val dataSizeCart = context.getSharedPreferences("dataCartOrder", Context.MODE_PRIVATE)
            .getString("dataSizeCart", "1")!!.toInt()
        for (cart in 0..dataSizeCart) {
            val dataRestoOrder: SharedPreferences =
                context.getSharedPreferences("dataRestoOrder$cart", Context.MODE_PRIVATE)
            if (dataRestoOrder.getString("itemId${item.index}", null) == item.id) {
                dataRestoOrder.edit().putString("itemQuantity${item.index}", qty.toString()).commit()
                break
            }
        }
        item.quantity = qty
        onItemClickCallback?.onItemClicked(item)
        notifyDataSetChanged()
    }

    interface OnItemClickCallback {
        /**
         * Called after a line's quantity has been stored.
         */
        fun onItemClicked(dataList: ItemDetailRestoResponse?)
    }
}

/*
 * Shows a restaurant's menu items in a RecyclerView and keeps a cart for each restaurant in
 * SharedPreferences. Binding a row finds the cart slot for the current restaurant code and reads
 * that item's stored quantity to choose between the Add button and the quantity controls. Add,
 * increase and decrease taps write to that cart and then call
 * RestaurantActivity.loadDataOrderRestaurant(). The "dataCartOrder" file holds the cart count
 * "dataSizeCart" and "restoCode1" to "restoCodeN". Each cart file "dataRestoOrder<n>" holds
 * "dataSize", per-slot item keys, and name-keyed keys that map an item name to its slot.
 */
package com.garlevio.mrahotel.ui.adapter

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.resto.ItemsResponse
import com.garlevio.mrahotel.ui.trips.service.restaurant.RestaurantActivity
import java.text.DecimalFormat

/**
 * Rows are bound from listItemResto, but the row count is dataSize, so dataSize must not exceed
 * listItemResto.size or binding throws IndexOutOfBoundsException.
 */
class ListItemRestoAdapter(val listItemResto: ArrayList<ItemsResponse>, private var dataSize: Int) : RecyclerView.Adapter<ListItemRestoAdapter.ListViewHolder>() {
    /**
     * Taken from the parent in onCreateViewHolder, so binding and both dialog methods work only
     * after at least one view holder has been created; before that, access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    /**
     * Must be set through setOnItemClickCallback before any row is tapped; a row tap reads it
     * directly.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback
    /**
     * Index of the cart slot for the current restaurant. Each binding starts it on the next, still
     * empty slot, where the restaurant's first Add puts its cart, unless a stored restoCode matches.
     */
    private var dataIndexCart = dataSize
    /**
     * Each Add tap appends a new ItemsResponse holding the quantity at that moment; increase and
     * decrease taps leave this list unchanged.
     */
    val data = ArrayList<ItemsResponse>()

    /**
     * Replaces the contents of the shared RestaurantActivity.listItemRestoAll and redraws; rows
     * here are still read from listItemResto, and the count from dataSize.
     */
    fun filterList(filterllist: ArrayList<ItemsResponse>) {
        //memperbarui dan memperbarui data yang ada saat ini dengan data baru.
        Log.e("TAG", "filterList : "+RestaurantActivity.listItemRestoAll.size)
        // Clearing first makes the shared list hold exactly filterllist's items, in its order,
        // instead of appending to it.
        RestaurantActivity.listItemRestoAll.clear()
        RestaurantActivity.listItemRestoAll.addAll(filterllist)
        notifyDataSetChanged()
    }

    /**
     * Changes the shared list the same way filterList does, with extra log lines.
     */
    fun update(filterllist: ArrayList<ItemsResponse>) {
        //memperbarui dan memperbarui data yang ada saat ini dengan data baru.
        Log.e("TAG", "update1")
        Log.e("TAG", "filterList : "+RestaurantActivity.listItemRestoAll.size)
        Log.e("TAG", "update1")
        RestaurantActivity.listItemRestoAll.clear()
        RestaurantActivity.listItemRestoAll.addAll(filterllist)
        notifyDataSetChanged()
        Log.e("TAG", "update2")
    }

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    /**
     * Looks up the views of one item_food row once, so rebinding only sets their values. btnPlus
     * replaces btnAdd once the item has a quantity, and btnIncrease and btnMinus change that
     * quantity.
     */
    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtName: TextView = itemView.findViewById(R.id.txtName)
        var txtPrice: TextView = itemView.findViewById(R.id.txtPrice)
        var iconFood: ImageView = itemView.findViewById(R.id.iconFood)

        var btnAdd: RelativeLayout = itemView.findViewById(R.id.btnAddItem)
        var btnUnavailable: RelativeLayout = itemView.findViewById(R.id.btnUnavailable)
        var btnPlus: RelativeLayout = itemView.findViewById(R.id.btnPlus)
        var txtQty: TextView = itemView.findViewById(R.id.txtQty)
        var btnIncrease: RelativeLayout = itemView.findViewById(R.id.btnIncrease)
        var btnMinus: RelativeLayout = itemView.findViewById(R.id.btnMinus)
    }


    /**
     * attachToRoot is false because RecyclerView attaches the row itself; the parent's context is
     * kept for SharedPreferences, Glide and dialogs.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {

        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_food, parent, false)
        context = parent.context
        return ListViewHolder(view)
    }


    /**
     * Returns the separately held dataSize, not listItemResto.size; deleteItem keeps the two
     * together.
     */
    override fun getItemCount(): Int {

        return dataSize;
    }

    /**
     * Every click listener set here captures this binding's qty, itemResto, dataSizeCart and
     * restoCode, so a recycled holder gets fresh listeners on each bind.
     */
    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        // Set by the Add listener to the cart's dataSize before the write, and stored as
        // "itemIndex", so it equals the new item's slot.
        var dataLengthOrder = 0
        val sharedPreferencesDataCart: SharedPreferences =
            context.getSharedPreferences("dataCartOrder", Context.MODE_PRIVATE)
        // With no count saved, the default of 1 makes the loop check only "restoCode1", and with
        // no match dataIndexCart ends at 2. A stored value that isn't a number makes toInt throw
        // NumberFormatException.
        val dataSizeCart =
            sharedPreferencesDataCart.getString("dataSizeCart", "1")!!.toInt()
        val sharedPreferencesRestoCode: SharedPreferences =
            context.getSharedPreferences("restoCode", Context.MODE_PRIVATE)
        val restoCode = sharedPreferencesRestoCode.getString("code", "").toString()
        //check data resto cart
        dataIndexCart = dataSizeCart + 1
        // The loop doesn't break, so if two slots hold the same code the later one wins.
        for (i in 1..dataSizeCart) {
            val cartRestoCode = sharedPreferencesDataCart.getString("restoCode" + i, "-")
            if (cartRestoCode == restoCode){
                dataIndexCart = i
                Log.e("TAG", "ListItemResto - dataIndexCart : "+dataIndexCart)
            }
        }
        Log.e("TAG", "onBindViewHolder SIZE : "+itemCount)
        // position is used directly as an index into listItemResto.
        val itemResto = listItemResto[position]
        holder.txtName.text = itemResto.name

        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences("dataRestoOrder$dataIndexCart", Context.MODE_PRIVATE)
        // "itemSequance<name>" holds the name itself once the item was added to this cart and
        // defaults to "0"; "itemDataLengthSequance<name>" holds its slot. Items with the same name
        // share these keys.
        val addedName = sharedPreferences.getString("itemSequance" + itemResto.name, "0")
        val dataLength =
            sharedPreferences.getString("itemDataLengthSequance" + itemResto.name, "0")!!.toInt()
        // For an item never added, the slot defaults to 0, so this may read another item's
        // quantity; the name check below discards it.
        val storedQty =
            sharedPreferences.getString("itemQuantity$dataLength", "0")!!.toInt()
        // Only the exact string "AVAILABLE" shows btnAdd. INVISIBLE keeps the button's space in
        // the layout, and the branch below may still hide btnAdd with GONE.
        if (itemResto.availableStatus == "AVAILABLE"){
            holder.btnAdd.visibility = View.VISIBLE
            holder.btnAdd.isEnabled = true
            holder.btnUnavailable.visibility = View.INVISIBLE
        }else{
            holder.btnAdd.visibility = View.INVISIBLE
            holder.btnUnavailable.visibility = View.VISIBLE
        }

        Log.e("TAG", "MASUK DATA CATEGORI SEQUENCE : "+addedName)
        Log.e("TAG", "MASUK DATA CATEGORI SEQUENCE : - "+itemResto.name)
        var qty = 0
        // Each branch sets txtQty and btnPlus because holders are recycled; without this a row
        // would show the previous row's quantity.
        if(itemResto.name.toString() == addedName.toString()){
            Log.e("TAG", "MASUK DATA CATEGORI SEQUENCE : "+storedQty)
            // This compares the number's text to "0", so it holds for any stored quantity other
            // than 0, including negative ones.
            if (storedQty.toString() != "0"){
                Log.e("TAG", "Data ada : "+storedQty)
                holder.txtQty.text = storedQty.toString()
                // Seeds the Add listener's counter with the stored quantity.
                qty = storedQty
                holder.btnAdd.visibility = View.GONE
                holder.btnAdd.isEnabled = false
                holder.btnPlus.visibility = View.VISIBLE
            }else{
                Log.e("TAG", "Data Tidak Ada : "+storedQty)
                holder.btnPlus.visibility = View.INVISIBLE
                holder.txtQty.text = "0"
            }
        }else{
            Log.e("TAG", "MASUK DATA CATEGORI SEQUENCE 2")
            holder.btnPlus.visibility = View.INVISIBLE
            holder.txtQty.text = "0"
        }



        // priceWithServiceTax = price * (1 + service/100) * (1 + tax/100). For example, price
        // 10000, service 10 and tax 10 gives 10000 + 1000 = 11000, plus 1100 tax, for 12100.0.
        var priceWithServiceTax = itemResto.price!!.toDouble() + (itemResto.service!!.div(100.toDouble()) * itemResto.price!!.toDouble()) + (itemResto.tax!!.div(100.toDouble()) * (itemResto.price!!.toDouble()+ (itemResto.service!!.div(100.toDouble()) * itemResto.price!!.toDouble())));

        // The item is looked up by the holder's position at tap time, not by the position captured
        // at bind time.
        holder.itemView.setOnClickListener { onItemClickCallback.onItemClicked(listItemResto[holder.getAdapterPosition()]) }
        // Drops the last two characters of the Double's text, so 12100.0 becomes "12100".
        val hargaTotal = priceWithServiceTax.toString().substring(0, priceWithServiceTax.toString().length - 2)
        // For "12100" this gives "12,100.00" with comma grouping and dot decimals; the next line
        // drops "00" and adds "-", showing "Rp. 12,100.-".
        val dataHarga = setCurrencyFormat(hargaTotal)
        holder.txtPrice.text = "Rp. "+dataHarga.substring(0, dataHarga.length - 2)+"-"
        // photos must be non-null with at least one entry, or !! and [0] throw.
        if (itemResto != null) Glide.with(holder.itemView.context)
            .load(itemResto.photos!![0]).fitCenter()
            .into(holder.iconFood) else holder.iconFood.setImageResource(R.mipmap.example_food)
        // Add finds or creates the cart slot for the current restaurant, appends the item at the
        // cart's next free slot with qty, then shows the quantity controls.
        holder.btnAdd.setOnClickListener{
            qty++
            //check data resto cart
            val sharedPreferencesDataCart: SharedPreferences =
                context.getSharedPreferences("dataCartOrder", Context.MODE_PRIVATE)
            // "999" marks that no cart count has been saved yet, which takes the branch that
            // creates cart 1.
            val dataSizeCart =sharedPreferencesDataCart.getString("dataSizeCart", "999")!!.toInt()
            Log.e("TAG", "Resto Cart Length : "+dataSizeCart)
            val sharedPreferencesRestoCode: SharedPreferences =
                context.getSharedPreferences("restoCode", Context.MODE_PRIVATE)
            val currentRestoCode = sharedPreferencesRestoCode.getString("code", "").toString()
            Log.e("TAG", "restoCode : "+currentRestoCode)
            if (dataSizeCart != 999){
                // Stops at the first slot whose code matches. Otherwise, after the last slot, it
                // adds slot dataSizeCart + 1. For example, with carts for A and B and current code
                // C, it writes "restoCode3" and "dataSizeCart" = 3. The code written there is
                // restoCode, read at binding time, not currentRestoCode.
                for (i in 1..dataSizeCart) {
                    val cartRestoCode = sharedPreferencesDataCart.getString("restoCode" + i, "-")
                    Log.e("TAG", "Resto Cart : "+cartRestoCode.toString())
                    Log.e("TAG", "Resto Code dan Resto Cart, Sama atau Tidak : " + (cartRestoCode == currentRestoCode))
                    Log.e("TAG", "Index : " + i)
                    if (cartRestoCode == currentRestoCode){
                        Log.e("TAG", "Ada Code Resto nya, di index ke : " + i)
                        dataIndexCart = i
                        break
                    }else{
                        Log.e("TAG", "Tidak ada Code Resto nya, di index ke : " + i)
                        if (i == dataSizeCart){
                            dataIndexCart = (dataSizeCart+1)
                            //ubah data length di shared resto
                            val sharedPreferences: SharedPreferences =
                                context.getSharedPreferences("dataCartOrder", Context.MODE_PRIVATE)
                            val editor: SharedPreferences.Editor = sharedPreferences.edit()
                            editor.putString("restoCode"+(dataSizeCart+1).toString(), restoCode)
                            editor.putString("dataSizeCart", (dataSizeCart + 1).toString())
                            // commit writes synchronously, so the cart file is read below only
                            // after the new count is saved.
                            editor.commit()
                        }
                    }
                    if (i == dataSizeCart){
                        break
                    }
                }
            }else{
                // First cart ever: slot 1 gets the binding's restoCode and the count becomes 1.
                dataIndexCart = 1
                Log.e("TAG", "Tambah Cart, di index ke : " + dataIndexCart)
                //ubah data length di shared resto
                val sharedPreferences: SharedPreferences =
                    context.getSharedPreferences("dataCartOrder", Context.MODE_PRIVATE)
                val editor: SharedPreferences.Editor = sharedPreferences.edit()
                editor.putString("restoCode"+1.toString(), restoCode)
                editor.putString("dataSizeCart", 1.toString())
                editor.commit()
            }

            //get data lokal order di shared
            val sharedPreferences: SharedPreferences =
                context.getSharedPreferences("dataRestoOrder$dataIndexCart", Context.MODE_PRIVATE)
            // dataSize is the next free slot. For a cart holding slots 0 and 1, dataSize is "2",
            // the item goes to slot 2, and dataSize becomes "3".
            val dataLength = sharedPreferences.getString("dataSize", "0")!!.toInt()
            dataLengthOrder = sharedPreferences.getString("dataSize", "0")!!.toInt()
            Log.e("TAG", "dataLength : "+dataLength)
            //set data items model
            val itemResponse = ItemsResponse()
            itemResponse.id = itemResto.id
            itemResponse.price = itemResto.price
            itemResponse.quantity = qty
            itemResponse.specifications = itemResto.specifications
            itemResponse.modifiers = itemResto.modifiers
            itemResponse.name = itemResto.name
            itemResponse.tax = itemResto.tax
            itemResponse.service = itemResto.service
            data.add(itemResponse)
            //simpan data item di shared resto
            val dataRestoOrder: SharedPreferences =
                context.getSharedPreferences("dataRestoOrder$dataIndexCart", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = dataRestoOrder.edit()
            // These name-keyed entries point the item's name at the new slot; later binds and both
            // quantity buttons find the slot through them. Adding a name again repoints it to the
            // newer slot.
            editor.putString("itemSequance"+itemResto.name.toString(), itemResto.name.toString())
            editor.putString("itemDataLengthSequance"+itemResto.name.toString(), dataLength.toString())
            editor.putString("itemId"+dataLength, itemResto.id)
            editor.putString("itemPrice"+dataLength, itemResto.price.toString())
            editor.putString("itemQuantity"+dataLength, qty.toString())
            editor.putString("itemSpecifications"+dataLength, itemResto.specifications)
            editor.putString("itemModifiers"+dataLength, itemResto.modifiers)
            editor.putString("itemName"+dataLength, itemResto.name)
            editor.putString("itemTax"+dataLength, itemResto.tax.toString())
            editor.putString("itemTaxId"+dataLength, itemResto.taxId.toString())
            editor.putString("itemService"+dataLength, itemResto.service.toString())
            editor.putString("itemServiceId"+dataLength, itemResto.serviceId.toString())
            editor.putString("itemPhoto"+dataLength, itemResto.photos!![0])
            editor.putString("itemIndex"+dataLength, dataLengthOrder.toString())
            // Stores the unit price with service and tax, as computed above, not multiplied by the
            // quantity.
            editor.putString("itemHargaTotal"+dataLength, priceWithServiceTax.toString())
            val dataSequence = dataLength + 1
            editor.putString("dataSize", dataSequence.toString())
            editor.commit()
            Log.e("TAG", "DATA SIZE ITEM : "+dataSequence)

            Log.e("TAG", "TEST - NAME "+itemResto.name+" - QTY : "+qty)
            // Swaps the buttons on this holder directly instead of asking the adapter to rebind.
            holder.btnAdd.visibility = View.GONE
            holder.btnAdd.isEnabled = false
            holder.btnPlus.visibility = View.VISIBLE
            holder.txtQty.text =qty.toString()

            Log.e("TAG", "onBindViewHolder loadDataOrderRestaurant")
            // Called after commit, so the activity reads the updated cart.
            RestaurantActivity.loadDataOrderRestaurant()
            Log.e("TAG", "onBindViewHolder loadDataOrderRestaurant")

        }
        // The quantity is reread from storage instead of trusting the captured qty. The cart file
        // comes from the adapter-wide dataIndexCart, which holds whatever the most recent binding
        // or Add tap set.
        holder.btnIncrease.setOnClickListener {
            //get data lokal order di shared
            val sharedPreferences: SharedPreferences =
                context.getSharedPreferences("dataRestoOrder$dataIndexCart", Context.MODE_PRIVATE)
            val dataSequence = sharedPreferences.getString("itemDataLengthSequance"+itemResto.name.toString(), "0")!!.toInt()
            qty = sharedPreferences.getString("itemQuantity$dataSequence", "0")!!.toInt()
            Log.e("TAG", "btnIncrease 1 : "+qty)
            qty++
            Log.e("TAG", "btnIncrease 1 : "+qty)
            val id = itemResto.id
            val price = itemResto.price
            val specifications = itemResto.specifications
            val modifiers = itemResto.modifiers
            val name = itemResto.name
            // If any of these fields is null, nothing is stored, but the row still shows the
            // incremented qty.
            if (id != null && price != null && specifications != null && modifiers != null && name != null) {
                setIncreaseDataRestoOrder(id, price, qty, specifications, modifiers, name, dataSequence)
            }

            holder.txtQty.text =qty.toString()
            Log.e("TAG", "onBindViewHolder loadDataOrderRestaurant")
            RestaurantActivity.loadDataOrderRestaurant()
            Log.e("TAG", "onBindViewHolder loadDataOrderRestaurant")
        }
        // Removing the last unit shows btnAdd again; a later Add appends a new slot, starting from
        // qty 0 + 1.
        holder.btnMinus.setOnClickListener {
            //get data lokal order di shared
            val sharedPreferences: SharedPreferences =
                context.getSharedPreferences("dataRestoOrder$dataIndexCart", Context.MODE_PRIVATE)
            val dataSequence = sharedPreferences.getString("itemDataLengthSequance"+itemResto.name.toString(), "0")!!.toInt()
            qty = sharedPreferences.getString("itemQuantity$dataSequence", "0")!!.toInt()
            if (qty == 1){
                holder.btnAdd.visibility = View.VISIBLE
                holder.btnAdd.isEnabled = true
                holder.btnPlus.visibility = View.INVISIBLE
                holder.txtQty.text =qty.toString()
                qty--
                //check data resto cart
                for (i in 1..dataSizeCart) {
                    val cartRestoCode = sharedPreferencesDataCart.getString("restoCode" + i, "-")
                    if (cartRestoCode == restoCode){
                        dataIndexCart = i
                        Log.e("TAG", "ListItemResto - dataIndexCart Minus : "+dataIndexCart)
                    }
                    if (i == dataSizeCart){
                        break
                    }
                }
                // The item keeps its slot, and its quantity is then written as 0; the order leaves
                // lines with quantity 0 out.
            }else{
                qty--

            }
            // Overwrites the "1" set above, so a removed item shows "0".
            holder.txtQty.text =qty.toString()
            val id = itemResto.id
            val price = itemResto.price
            val specifications = itemResto.specifications
            val modifiers = itemResto.modifiers
            val name = itemResto.name
            if (id != null && price != null && specifications != null && modifiers != null && name != null) {
                setIncreaseDataRestoOrder(id, price, qty, specifications, modifiers, name, dataSequence)
            }
            Log.e("TAG", "onBindViewHolder loadDataOrderRestaurant")
            RestaurantActivity.loadDataOrderRestaurant()
            Log.e("TAG", "onBindViewHolder loadDataOrderRestaurant")
        }

    }

    fun setCurrencyFormat(amount: String): String {
        val formatter = DecimalFormat("###,###,##0.00")
        val value = amount.toDouble()
        return (formatter.format(value))
    }

    /**
     * An index outside listItemResto throws IndexOutOfBoundsException before dataSize changes.
     * notifyDataSetChanged redraws every row.
     */
    fun deleteItem(index: Int) {
        // The row count shrinks with the list.
        listItemResto.removeAt(index)
        dataSize--
        notifyDataSetChanged()
    }


    /**
     * Shows a dialog titled "Warning" whose OK button only dismisses it. It needs the context set
     * in onCreateViewHolder.
     */
    fun dialogError(msg: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialogInterface, i ->
            dialogInterface.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }
    /**
     * Writes only "itemQuantity<dataLength>" in cart dataIndexCart, so only qty and dataLength
     * reach storage. Both increase and decrease go through here, and the item's other stored
     * fields stay as Add wrote them.
     */
    fun setIncreaseDataRestoOrder(id: String, price: Int, qty: Int, specifications: String, modifiers: String, name: String, dataLength: Int){
        Log.e("TAG", "setIncreaseDataRestoOrder QTY : "+qty)
        Log.e("TAG", "setIncreaseDataRestoOrder dataIndexCart : "+dataIndexCart)
        Log.e("TAG", "setIncreaseDataRestoOrder dataLength I : "+dataLength)
        val dataRestoOrder: SharedPreferences =
            context.getSharedPreferences("dataRestoOrder$dataIndexCart", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = dataRestoOrder.edit()
        editor.putString("itemQuantity$dataLength", qty.toString())
        editor.commit()
    }


    /**
     * Same as dialogError but titled "Success".
     */
    fun dialogSuccess(msg: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Success")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialogInterface, i ->
            dialogInterface.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }

    /**
     * Receives the ItemsResponse of the tapped row, looked up from listItemResto at tap time.
     */
    interface OnItemClickCallback {
        fun onItemClicked(data: ItemsResponse?)
    }
}

/*
 * Shows guest records as list rows and lets each row be edited in place through a bottom sheet
 * form. Binding copies an entry's fields into the row views. A saved edit checks the inputs,
 * writes them back into that same entry object, and refreshes the row. Row taps go to a callback
 * the caller supplies, and deleteItem removes an entry and rebinds every row. The warning and
 * success dialogs use the context captured when a view holder is created, so they need at least
 * one row to exist first.
 */
package com.garlevio.mrahotel.ui.adapter

import android.content.Context
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.data.api.ApiFactory
import com.garlevio.mrahotel.data.api.ApiService
import com.garlevio.mrahotel.model.service.GuestInformationResponse
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * The constructor keeps a reference to the caller's list, so edits and removals made here show up
 * in that list too.
 */
class ListGuestAdapter(val listGuest: ArrayList<GuestInformationResponse>) : RecyclerView.Adapter<ListGuestAdapter.ListViewHolder>() {
    /**
     * Must be set through setOnItemClickCallback before any row is tapped, or the tap throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback
    private val api: ApiService = ApiFactory.apiService
    /**
     * Set in onCreateViewHolder, so it holds the context of the parent that most recently created
     * a holder.
     */
    private lateinit var context: Context

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtIndextGuest: TextView = itemView.findViewById(R.id.txtIndextGuest)
        var txtName: TextView = itemView.findViewById(R.id.txtName)
        var txtPhoneNumber: TextView = itemView.findViewById(R.id.txtPhoneNumber)
        var txtEmail: TextView = itemView.findViewById(R.id.txtEmail)
        var txtAddress: TextView = itemView.findViewById(R.id.txtAddress)
        var rlEdit: RelativeLayout = itemView.findViewById(R.id.rlEdit)
        /**
         * Each holder inflates its sheet content and builds its dialog once, then reuses them for
         * whichever guest it is later bound to.
         */
        var bottomSheetView = LayoutInflater.from(itemView.context).inflate(
            R.layout.layout_bottom_add_guest,
            itemView.findViewById<LinearLayout>(R.id.bottomSheetAddGuest)
        )
        val bottomSheetDialog = BottomSheetDialog(itemView.context, R.style.BottomSheetDialogTheme)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_guest, parent, false)
        this.context = parent.context
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int = listGuest.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val guestData = listGuest[position]

        // Positions start at zero, so position 0 shows "GUEST 1". Because the label comes from the
        // position, a removal renumbers the later rows once they are rebound.
        holder.txtIndextGuest.text = "GUEST ${position + 1}"
        holder.txtName.text = guestData.name
        holder.txtPhoneNumber.text = guestData.noTelp
        holder.txtEmail.text = guestData.email
        holder.txtAddress.text = guestData.address

        // Each bind replaces this listener, so the sheet is always filled from the guest currently
        // bound to the holder, not from an earlier one.
        holder.rlEdit.setOnClickListener {
            holder.bottomSheetView.findViewById<TextView>(R.id.txtTitle).text = "EDIT GUEST INFORMATION"
            holder.bottomSheetView.findViewById<EditText>(R.id.txtInputFullname).setText(guestData.name)
            holder.bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).setText(guestData.noTelp)
            holder.bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).setText(guestData.email)
            holder.bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).setText(guestData.address)
            // Validates the inputs and, when valid, copies them into the row's views
            holder.bottomSheetView.findViewById<Button>(R.id.btnSavePhoneNumber).setOnClickListener {
                // The checks run in order and stop at the first failure, which shows a warning and
                // moves focus to that field. guestData stays unchanged until every check passes.
                if (holder.bottomSheetView.findViewById<EditText>(R.id.txtInputFullname).text.toString().isEmpty()) {
                    this.dialogError("Fullname is Empty")
                    holder.bottomSheetView.findViewById<EditText>(R.id.txtInputFullname).requestFocus()
                } else if (holder.bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.toString().isEmpty()) {
                    this.dialogError("Phone Number is Empty")
                    holder.bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).requestFocus()
                } else if (holder.bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).text.toString().isEmpty()) {
                    this.dialogError("Email is Empty")
                    holder.bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).requestFocus()
                } else if (holder.bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).text.toString().isEmpty()) {
                    this.dialogError("Address is Empty")
                    holder.bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).requestFocus()
                } else if (holder.bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.length < 8) {
                    this.dialogError("Phone Number is invalid")
                    holder.bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).requestFocus()
                } else if (holder.bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.length > 12) {
                    this.dialogError("Phone Number is invalid")
                    holder.bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).requestFocus()
                } else if (!Patterns.EMAIL_ADDRESS.matcher(holder.bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).text).matches()) {
                    this.dialogError("Email is invalid")
                    holder.bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).requestFocus()
                } else {
                    // The entry in listGuest takes the new values too, so a later rebind and the
                    // callers see them.
                    guestData.name = holder.bottomSheetView.findViewById<EditText>(R.id.txtInputFullname).text.toString()
                    guestData.noTelp = holder.bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.toString()
                    guestData.email = holder.bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).text.toString()
                    guestData.address = holder.bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).text.toString()
                    holder.txtName.text = guestData.name
                    holder.txtPhoneNumber.text = guestData.noTelp
                    holder.txtEmail.text = guestData.email
                    holder.txtAddress.text = guestData.address
                    // The sheet closes only on a successful save. After a failed check it stays
                    // open with the user's input kept.
                    holder.bottomSheetDialog.dismiss()
                }
            }
            // The content is set on every tap, just before the holder's own dialog is shown.
            holder.bottomSheetDialog.setContentView(holder.bottomSheetView)
            holder.bottomSheetDialog.show()
        }

        holder.itemView.setOnClickListener {
            // adapterPosition is read at tap time rather than using the position captured at bind
            // time, so after removals the callback gets the entry now at this row.
            onItemClickCallback.onItemClicked(listGuest[holder.adapterPosition])
        }
    }

    fun editGuest() {
    }

    fun deleteItem(index: Int) {
        // The index must be from 0 to size minus 1, or ArrayList throws IndexOutOfBoundsException.
        // notifyDataSetChanged then rebinds every row, which refreshes the GUEST numbers.
        listGuest.removeAt(index)
        notifyDataSetChanged()
    }

    /**
     * Shows a modal alert with a single OK button that only dismisses it. It uses the context
     * stored by onCreateViewHolder.
     */
    fun dialogError(msg: String) {
        val dialog = AlertDialog.Builder(this.context)
        dialog.setTitle("Warning")
        dialog.setIcon(R.mipmap.ic_dip)
        dialog.setPositiveButton("OK") { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        dialog.setMessage(msg)
        dialog.show()
    }

    /**
     * Same as dialogError except for the "Success" title.
     */
    fun dialogSuccess(msg: String) {
        val dialog = AlertDialog.Builder(this.context)
        dialog.setTitle("Success")
        dialog.setIcon(R.mipmap.ic_dip)
        dialog.setPositiveButton("OK") { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        dialog.setMessage(msg)
        dialog.show()
    }

    /**
     * Receives the entry that backs a tapped row, not a copy, so changing its fields changes
     * listGuest.
     */
    interface OnItemClickCallback {
        fun onItemClicked(data: GuestInformationResponse)
    }
}

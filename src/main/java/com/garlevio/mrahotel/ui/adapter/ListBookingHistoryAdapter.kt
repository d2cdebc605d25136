/*
 * Binds each PayloadResponse in listBooking to an item_booking_history row and forwards taps to a
 * callback set by the caller. The list is held by reference, so a caller that changes it must
 * notify the adapter.
 */
package com.garlevio.mrahotel.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.PayloadResponse

/**
 * One row per booking: room, hotel, stay period and the booking type (upcoming, ongoing or a
 * past state). Used for the active trips and the booking history.
 */
class ListBookingHistoryAdapter(val listBooking: ArrayList<PayloadResponse>) :
    RecyclerView.Adapter<ListBookingHistoryAdapter.ListViewHolder>() {

    /**
     * lateinit: setOnItemClickCallback must be called before any row is tapped.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_booking_history, parent, false)
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int = listBooking.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val booking = listBooking[position]
        holder.txtRoomName.text = booking.roomName
        holder.txtHotelName.text = booking.hotelName
        // A null date prints as the text "null" in this period string.
        holder.txtPeriod.text = "${booking.startDate} - ${booking.endDate}"
        holder.txtType.text = booking.type

        holder.itemView.setOnClickListener {
            // The position is read at tap time, not at bind time, so a row that has moved since
            // binding still reports its current booking.
            onItemClickCallback.onItemClicked(listBooking[holder.adapterPosition])
        }
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: PayloadResponse)
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtRoomName: TextView = itemView.findViewById(R.id.txtRoomName)
        var txtHotelName: TextView = itemView.findViewById(R.id.txtHotelName)
        var txtPeriod: TextView = itemView.findViewById(R.id.txtPeriod)
        var txtType: TextView = itemView.findViewById(R.id.txtType)
    }
}

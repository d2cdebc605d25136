/*
 * Builds and shows the call bottom sheet when its trigger view is clicked. The call and cancel
 * buttons get listeners that share this dialog, so either one can dismiss it. The call listener
 * reaches the activity through this listener's activity field.
 */
package com.garlevio.mrahotel.ui.chat.socketIO

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.R
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class CallSheetClickListener(val activity: ChatSocketIOActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        val bottomSheetDialog = BottomSheetDialog(
            activity, R.style.BottomSheetDialogTheme
        )
        val bottomSheetView: View = LayoutInflater.from(activity.applicationContext).inflate(
            R.layout.layout_bottom_call_list,
            activity.findViewById<LinearLayout>(R.id.bottomSheetAddGuest)
        )

        bottomSheetView.findViewById<Button>(R.id.btnToCall)
            .setOnClickListener(CallButtonClickListener(this, bottomSheetDialog))
        bottomSheetView.findViewById<TextView>(R.id.btnCancelCall)
            .setOnClickListener(CancelButtonClickListener(bottomSheetDialog))

        bottomSheetView.findViewById<RecyclerView>(R.id.rvIpPhone)
            .setHasFixedSize(true)
        val rvIpPhone = bottomSheetView.findViewById<RecyclerView>(R.id.rvIpPhone)
        // LinearLayoutManager defaults to a vertical list, so phone entries stack top to bottom.
        rvIpPhone.layoutManager = LinearLayoutManager(activity)
        // Publishes the sheet's phone list to the activity as rvIpPhoneParent, so other activity
        // code can set its adapter and items. A later click replaces the reference with the new
        // sheet's list.
        activity.rvIpPhoneParent = bottomSheetView.findViewById(R.id.rvIpPhone)
        bottomSheetDialog.setContentView(bottomSheetView)
        bottomSheetDialog.show()
    }

}

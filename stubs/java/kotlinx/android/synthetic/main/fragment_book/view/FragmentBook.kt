// Stand-in for the view accessors that the Kotlin Android Extensions plugin (kotlinx.android.synthetic, gone in
// Kotlin 2) made for layout fragment_book (the View form), holding only those that BookFragment uses.
package kotlinx.android.synthetic.main.fragment_book.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.garlevio.mrahotel.R

/**
 * Each accessor finds the view with its id under the receiver view through findViewById every time
 * it is read, with nothing cached between reads.
 */
val View.btnStartDate1: View get() = findViewById(R.id.btnStartDate1)
val View.btnEndDate: View get() = findViewById(R.id.btnEndDate)
val View.txtInfoStartDate: TextView get() = findViewById(R.id.txtInfoStartDate)
val View.btnStartDate2: TextView get() = findViewById(R.id.btnStartDate2)
val View.btnEndDate2: TextView get() = findViewById(R.id.btnEndDate2)
val View.txtInfoEndDate: TextView get() = findViewById(R.id.txtInfoEndDate)
val View.btnChat: View get() = findViewById(R.id.btnChat)
val View.btnPoint: View get() = findViewById(R.id.btnPoint)
val View.btnNotification: View get() = findViewById(R.id.btnNotification)
val View.btnReserve: View get() = findViewById(R.id.btnReserve)
val View.txtName: TextView get() = findViewById(R.id.txtName)
val View.txtTotalChat: TextView get() = findViewById(R.id.txtTotalChat)
val View.txtTotalNotif: TextView get() = findViewById(R.id.txtTotalNotif)
val View.txtTotalNotifSmall: TextView get() = findViewById(R.id.txtTotalNotifSmall)
val View.txtTotalChatSmall: TextView get() = findViewById(R.id.txtTotalChatSmall)
val View.txtTotalNotifMax: TextView get() = findViewById(R.id.txtTotalNotifMax)
val View.txtTotalChatMax: TextView get() = findViewById(R.id.txtTotalChatMax)
val View.rlRoot: FrameLayout get() = findViewById(R.id.rlRoot)
val View.txtDesc3: TextView get() = findViewById(R.id.txtDesc3)
val View.txtDesc2: TextView get() = findViewById(R.id.txtDesc2)
val View.txtDesc1: TextView get() = findViewById(R.id.txtDesc1)
val View.rlUpdatePassword: RelativeLayout get() = findViewById(R.id.rlUpdatePassword)
val View.rlStartDate: RelativeLayout get() = findViewById(R.id.rlStartDate)
val View.rlEndDateButton: RelativeLayout get() = findViewById(R.id.rlEndDateButton)
val View.llHotelList: LinearLayout get() = findViewById(R.id.llHotelList)
val View.txtHotelName: TextView get() = findViewById(R.id.txtHotelName)
val View.iconDropDown: ImageView get() = findViewById(R.id.iconDropDown)
val View.circle_status_user: View get() = findViewById(R.id.circle_status_user)

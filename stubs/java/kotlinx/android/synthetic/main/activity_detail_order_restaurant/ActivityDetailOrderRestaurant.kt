// Stand-in for the view accessors that the Kotlin Android Extensions plugin (kotlinx.android.synthetic, gone in
// Kotlin 2) made for layout activity_detail_order_restaurant, holding only those that DetailOrderRestaurantActivity uses.
package kotlinx.android.synthetic.main.activity_detail_order_restaurant

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.R

val Activity.rvDetailItem: RecyclerView get() = findViewById(R.id.rvDetailItem)

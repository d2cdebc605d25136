// Stand-in for the view accessors that the Kotlin Android Extensions plugin (kotlinx.android.synthetic, gone in
// Kotlin 2) made for layout activity_detail_on_going, holding only those that DetailOnGoingActivity uses.
package kotlinx.android.synthetic.main.activity_detail_on_going

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.R

val Activity.rvSummary: RecyclerView get() = findViewById(R.id.rvSummary)
val Activity.rvPreference: RecyclerView get() = findViewById(R.id.rvPreference)
val Activity.rvService: RecyclerView get() = findViewById(R.id.rvService)

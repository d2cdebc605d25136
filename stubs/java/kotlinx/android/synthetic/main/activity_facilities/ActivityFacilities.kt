// Stand-in for the view accessors that the Kotlin Android Extensions plugin (kotlinx.android.synthetic, gone in
// Kotlin 2) made for layout activity_facilities, holding only those that FacilitiesActivity uses.
package kotlinx.android.synthetic.main.activity_facilities

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.R

val Activity.rvFacilities: RecyclerView get() = findViewById(R.id.rvFacilities)

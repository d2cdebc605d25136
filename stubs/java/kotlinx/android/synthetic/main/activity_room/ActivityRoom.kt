// Stand-in for the view accessors that the Kotlin Android Extensions plugin (kotlinx.android.synthetic, gone in
// Kotlin 2) made for layout activity_room, holding only those that RoomActivity uses.
package kotlinx.android.synthetic.main.activity_room

import android.app.Activity
import com.facebook.shimmer.ShimmerFrameLayout
import com.garlevio.mrahotel.R

val Activity.shimmerFrameLayout: ShimmerFrameLayout get() = findViewById(R.id.shimmerFrameLayout)

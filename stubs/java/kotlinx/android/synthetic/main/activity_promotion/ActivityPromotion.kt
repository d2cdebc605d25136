// Stand-in for the view accessors that the Kotlin Android Extensions plugin (kotlinx.android.synthetic, gone in
// Kotlin 2) made for layout activity_promotion, holding only those that PromotionActivity uses.
package kotlinx.android.synthetic.main.activity_promotion

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.R

val Activity.rvPromotion: RecyclerView get() = findViewById(R.id.rvPromotion)

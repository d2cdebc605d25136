package com.garlevio.mrahotel.ui.trips.service.restaurant

import android.view.View
import com.garlevio.mrahotel.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun DetailOrderRestaurantActivity.startCreateOrderMultiple() {
    withContext(Dispatchers.Main) {
    }
}

/**
 * The pay button is disabled while CreateOrderMultipleTask sends the order, so it cannot be sent
 * twice.
 */
internal fun DetailOrderRestaurantActivity.showOrderMultipleLoading() {
    findViewById<View>(R.id.btnPayNow).isEnabled = false
}

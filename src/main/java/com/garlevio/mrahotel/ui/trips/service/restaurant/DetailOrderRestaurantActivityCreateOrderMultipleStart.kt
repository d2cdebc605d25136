package com.garlevio.mrahotel.ui.trips.service.restaurant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun DetailOrderRestaurantActivity.startCreateOrderMultiple() {
    withContext(Dispatchers.Main) {
    }
}

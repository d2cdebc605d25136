/*
 * Answers item clicks from ListItemRestoAdapter: a non-null item is logged and then triggers
 * RestaurantActivity.loadDataOrderRestaurant().
 */
package com.garlevio.mrahotel.ui.trips.service.restaurant

import android.util.Log
import com.garlevio.mrahotel.model.resto.ItemsResponse
import com.garlevio.mrahotel.ui.adapter.ListItemRestoAdapter

// Callback klik item pada ListItemRestoAdapter
class RestaurantItemClickListener: ListItemRestoAdapter.OnItemClickCallback {
    override fun onItemClicked(dataList: ItemsResponse?) {
        // A null item is ignored, so no load call happens.
        if (dataList != null) {
            Log.e("TAG", "CLIECKD")
            RestaurantActivity.loadDataOrderRestaurant()
        }
    }
}

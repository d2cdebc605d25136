/*
 * Receives item clicks from ListItemRestoAdapter through its callback interface; the handler
 * ignores the clicked item, null or not.
 */
package com.garlevio.mrahotel.ui.trips.service.restaurant

import com.garlevio.mrahotel.model.resto.ItemsResponse
import com.garlevio.mrahotel.ui.adapter.ListItemRestoAdapter

// Callback klik item pada ListItemRestoAdapter
class RestaurantReloadItemClickListener: ListItemRestoAdapter.OnItemClickCallback {
    override fun onItemClicked(dataList: ItemsResponse?) {
    }
}

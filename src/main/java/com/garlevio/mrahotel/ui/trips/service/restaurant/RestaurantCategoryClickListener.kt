/*
 * Receives category clicks from ListCategoriRestoAdapter through its callback interface; the
 * handler takes no action on the clicked section.
 */
package com.garlevio.mrahotel.ui.trips.service.restaurant

import com.garlevio.mrahotel.model.resto.SectionResponse
import com.garlevio.mrahotel.ui.adapter.ListCategoriRestoAdapter

// Callback klik kategori pada ListCategoriRestoAdapter
class RestaurantCategoryClickListener: ListCategoriRestoAdapter.OnItemClickCallback {
    override fun onItemClicked(data: SectionResponse?) {
    }
}

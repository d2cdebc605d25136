package com.garlevio.mrahotel.ui.trips.service.restaurant

import com.garlevio.mrahotel.model.resto.ItemsResponse

// Mengurutkan item restoran berdasarkan nama
class ItemNameComparator : Comparator<ItemsResponse> {
    /**
     * Null names sort first.
     */
    override fun compare(o1: ItemsResponse, o2: ItemsResponse): Int {
        return compareValues(
            o1.name,
            o2.name
        )
    }
}

package com.garlevio.mrahotel.ui.trips.service.restaurant

import com.garlevio.mrahotel.model.resto.ItemsResponse

// Mengurutkan item restoran berdasarkan nama
class ItemNameComparator<T> : Comparator<T> {
    /**
     * Both arguments must be ItemsResponse or the cast throws; null names sort first.
     */
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o1 as ItemsResponse).name,
            (o2 as ItemsResponse).name
        )
    }
}

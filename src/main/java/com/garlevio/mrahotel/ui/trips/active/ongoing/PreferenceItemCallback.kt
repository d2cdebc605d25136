/*
 * Gives the preference list adapter a click callback that accepts any IncludeResponse item, null
 * included, and ignores it.
 */
package com.garlevio.mrahotel.ui.trips.active.ongoing

import com.garlevio.mrahotel.model.room.IncludeResponse
import com.garlevio.mrahotel.ui.adapter.ListPreferenceAdapter

class PreferenceItemCallback internal constructor() : ListPreferenceAdapter.OnItemClickCallback {
    // Item clicks need no handling here.
    override fun onItemClicked(data: IncludeResponse?) {
    }
}

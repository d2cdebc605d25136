package com.garlevio.mrahotel.ui.trips.service.recommendationarea

import android.os.Bundle
import android.widget.TextView
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.ui.trips.service.facilities.FacilitiesActivity

/** Places near the hotel, listed and sorted like its facilities. A place has no detail screen. */
class RecommendationAreaActivity : FacilitiesActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.txtTitleFacilities).text = "Nearby Places"
    }

    override suspend fun loadList(apiKey: String) = api.loadListRecommendation(apiKey)

    override fun goToDetailFacilities() {}
}

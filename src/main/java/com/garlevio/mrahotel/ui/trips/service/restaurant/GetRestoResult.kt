package com.garlevio.mrahotel.ui.trips.service.restaurant

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.mrahotel.R
import com.garlevio.mrahotel.model.resto.RestoResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Fungsi handleRestoResult()
internal suspend fun RestaurantActivity.handleRestoResult(response: Ref.ObjectRef<retrofit2.Response<RestoResponse?>?>) {
// Deklarasi variabel statusCode-nya
    val statusCode = response.element?.body()?.status?.statusCode.toString()
    // A missing response, body or status turns into the string "null", which goes to the no-data
    // branch.
    Log.e("TAG", "Status Code : $statusCode")
// Kondisi jika statusCode-nya sama dengan '000'
    if (statusCode == "000") {
// Kondisi jika statusCode-nya sama dengan '000', maka memulai coroutine pada context thread utama menggunakan Dispatchers.Main
        withContext(Dispatchers.Main) {
            response.element?.body()?.payload?.sections?.let { onGetDataResto(it) }
// Menghitung jumlah kategori pada section pertama
            // A menu with no section, or a first section without categories, walks none.
            val countItem = response.element?.body()?.payload?.sections?.getOrNull(0)?.categories?.size ?: 0
            // Only the categories of the first section are walked, although all sections were
            // passed on above.
            for (j in 0 until countItem) {
                Log.e("TAG", "index J : $j")
                val dataSize = response.element?.body()?.payload?.sections?.get(0)?.categories?.get(j)?.items?.size ?: 0
                Log.e("TAG", "dataSize : $dataSize")
                // Running total of items so far. Starting from 0 with categories of 3 and 4 items,
                // it passes 3, then 7.
                dataIndexAll += dataSize
                Log.e("TAG", "dataIndexAll : $dataIndexAll")
                response.element?.body()?.payload?.sections?.get(0)?.categories?.get(j)?.items?.let {
                    onGetDataItemResto(it, dataIndexAll)
                }
                // Order data is reloaded once for each category.
                RestaurantActivity.loadDataOrderRestaurant()
            }
            findViewById<RecyclerView>(R.id.rvRestoAll).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvResto).visibility = View.GONE
            llListResto.visibility = View.VISIBLE
        }
    } else {
// jika statusCode tidak sama dengan '000', maka memulai coroutine pada context thread utama menggunakan Dispatchers.Main
        withContext(Dispatchers.Main) {
            // On failure, any earlier list is dropped before the no-data view is shown.
            listListResto.clear()
            llLoadData.visibility = View.GONE
            llNoData.visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvResto).visibility = View.GONE
        }
    }
}

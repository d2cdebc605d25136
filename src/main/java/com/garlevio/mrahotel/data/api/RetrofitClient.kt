/*
 * Returns the single ApiService that ApiFactory builds, so every caller shares one client.
 */
package com.garlevio.mrahotel.data.api

object RetrofitClient {
    fun getInstance(): ApiService = ApiFactory.apiService
}

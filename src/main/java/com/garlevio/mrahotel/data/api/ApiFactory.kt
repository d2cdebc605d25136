package com.garlevio.mrahotel.data.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Builds the one Retrofit service of the app, on the address of [ServerConfig]. */
object ApiFactory {
    @JvmField
    val apiService: ApiService = Retrofit.Builder()
        .baseUrl(ServerConfig.baseUrl)
        .client(OkHttpClient())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    fun getApiService(): ApiService = apiService
}

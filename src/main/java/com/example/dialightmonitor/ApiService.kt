/*
 * Retrofit suspend call that fetches glucose entries, authenticated by the api-secret header.
 */
package com.example.dialightmonitor

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface ApiService {
    /**
     * Without a count argument, the query asks for one entry.
     */
    @GET("entries.json")
    suspend fun getGlucoseData(
        @Header("api-secret") secret: String,
        @Query("count") count: Int = 1
    ): Response<List<GlucoseResponse>>
}

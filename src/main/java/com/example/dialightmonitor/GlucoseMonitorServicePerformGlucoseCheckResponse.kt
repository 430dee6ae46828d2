/*
 * Fetches glucose readings through the shared API client using the given key.
 */
package com.example.dialightmonitor

import retrofit2.Response

internal suspend fun performGlucoseCheckResponse(apiKey: String): Response<List<GlucoseResponse>> {
    return ApiClient.INSTANCE.apiService.getGlucoseData(apiKey)
}

/*
 * Holds one glucose reading as returned by the API; device and dateString may be null.
 */
package com.example.dialightmonitor

data class GlucoseResponse(
    val sgv: Int,
    val delta: Double,
    val direction: String,
    val mills: Long,
    val device: String?,
    val dateString: String?
)

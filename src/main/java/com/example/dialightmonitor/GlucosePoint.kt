/*
 * Pairs a glucose value with its timestamp as an immutable holder.
 */
package com.example.dialightmonitor

data class GlucosePoint(
    val value: Float,
    val timestamp: Long
)

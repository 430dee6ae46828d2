/*
 * Four nullable battery fields with no defaults, so every construction must pass all four.
 */
package com.example.dialightmonitor

data class DeviceStatusResponse(
    val transmitterBattery: Int?,
    val uploaderBattery: Int?,
    val transmitterBatteryPercentage: Int?,
    val uploaderBatteryPercentage: Int?
)

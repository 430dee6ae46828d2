/*
 * Holds both battery levels; either stays null when not supplied.
 */
package com.example.dialightmonitor

data class DeviceStatus(
    val transmitterBattery: Int? = null,
    val uploaderBattery: Int? = null
)

/*
 * Five ordered glucose levels, from critical low through normal to critical high.
 */
package com.example.dialightmonitor;

public enum GlucoseStatus {
	CRITICAL_LOW,
	LOW,
	NORMAL,
	HIGH,
	CRITICAL_HIGH;
}

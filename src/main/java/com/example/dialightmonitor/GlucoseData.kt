package com.example.dialightmonitor

data class GlucoseData(
    val sgv: Int, // en mg/dL
    val delta: Double,
    val direction: String,
    val mills: Long,
    val device: String? = null,
    val dateString: String? = null
) {
    // Conversion en mmol/L
    fun toMmol(): Double = sgv / 18.0
    /**
     * Delta uses the same factor as sgv: 9 mg/dL gives 0.5 mmol/L.
     */
    fun deltaToMmol(): Double = delta / 18.0
    
    // Classification selon la glycémie ; toute valeur hors des plages donne CRITICAL_HIGH
    fun getStatus(): GlucoseStatus {
        return when {
            // Bounds are contiguous: 89 is LOW, 90 NORMAL, 180 NORMAL, 181 HIGH.
            sgv in 0..79 -> GlucoseStatus.CRITICAL_LOW       // Hypo aggravée
            sgv in 80..89 -> GlucoseStatus.LOW               // Hypo légère
            sgv in 90..180 -> GlucoseStatus.NORMAL           // Normal
            sgv in 181..250 -> GlucoseStatus.HIGH            // Hyper légère
            else -> GlucoseStatus.CRITICAL_HIGH              // Hyper aggravée
        }
    }
}

/*
 * Builds Kotlin Durations from counts of time units. Each count is stored as nanoseconds when it
 * fits, and otherwise as milliseconds clamped to a fixed range.
 */
package time

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.nanoseconds
import kotlin.time.DurationUnit

/**
 * Converters for creating a [Duration] from number of time-related units.
 */
object TimeDurations {

    fun ofMillis(l: Long): Duration {

        return packMillis(l)
    }

    private fun packMillis(millis: Long): Duration =
        millis.milliseconds

    private fun packNanos(nanos: Long): Duration =
        nanos.nanoseconds

    /**
     * Units up to seconds go straight to nanoseconds because any Int count of them fits. Larger
     * units go through the range check in ofLong.
     */
    fun ofInt(value: Int, unit: DurationUnit): Duration =
        if (unit <= DurationUnit.SECONDS) {
            packNanos(TimeUnitConverter.convertBetween(value.toLong(), unit, DurationUnit.NANOSECONDS))
        }
        else {
            ofLong(value.toLong(), unit)
        }

    fun ofLong(value: Long, unit: DurationUnit): Duration {
        // For DAYS, maxInUnit is 53375. A value of 60000 days falls outside that range, so it is
        // converted to 5184000000000 milliseconds, and larger results are clamped to ±(2^62−1).
        val maxInUnit = TimeUnitConverter.convertBetween(4611686018426999999L, DurationUnit.NANOSECONDS, unit)
        return if (value !in -maxInUnit..maxInUnit) {
            val millis =
                (TimeUnitConverter.convert2(value, unit, DurationUnit.MILLISECONDS)).coerceIn(
                    -((1L shl 62) - 1), (1L shl 62) - 1
                )
            packMillis(millis)
        }
        else {
            packNanos(TimeUnitConverter.convertBetween(value, unit, DurationUnit.NANOSECONDS))
        }
    }

}

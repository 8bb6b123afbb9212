/*
 * Converts counts between DurationUnits through the TimeUnit of the same name. Results truncate
 * toward zero and saturate at the Long limits on overflow.
 */
package time

import java.util.concurrent.TimeUnit
import kotlin.time.DurationUnit

internal object TimeUnitConverter {
    fun convert2(l: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
        TimeUnit.valueOf(targetUnit.name).convert(l, TimeUnit.valueOf(sourceUnit.name))

    fun convertBetween(
        value: Long,
        sourceUnit: DurationUnit,
        targetUnit: DurationUnit
    ) = TimeUnit.valueOf(targetUnit.name).convert(value, TimeUnit.valueOf(sourceUnit.name))
}

/*
 * Int helpers that clamp values and build ranges. Example: 0 until 3 gives 0..2, and coerceIn
 * throws when the minimum exceeds the maximum.
 */
package ranges

public fun coerceAtLeast(value: Int, minimumValue: Int): Int {
    return if (value < minimumValue) minimumValue else value
}

public fun coerceAtMost(value: Int, maximumValue: Int): Int {
    return if (value > maximumValue) maximumValue else value
}

public fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

public infix fun Int.downTo(to: Int): IntProgression {
    // The step of -1 counts down, for example 3 downTo 1 gives 3, 2, 1.
    return IntProgression.fromClosedRange(this, to, -1)
}

public infix fun Int.until(to: Int): IntRange {
    // When to is Int.MIN_VALUE, to - 1 would overflow, so EMPTY is returned because no Int is
    // below the minimum.
    return if (to <= Int.MIN_VALUE) IntRange.EMPTY else IntRange(this, to - 1)
}

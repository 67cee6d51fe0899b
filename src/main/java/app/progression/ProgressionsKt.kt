/*
 * Finds the last value a stepped Int progression reaches by modular arithmetic instead of
 * iterating; a zero step throws.
 */
package app.progression

internal fun getProgressionLastElement(start: Int, end: Int, step: Int): Int =
        when {
            // E.g. start 0, end 10, step 3: the mod difference is 1, so the last element is 9; a
            // start at or past end returns end.
            step > 0 -> if (start >= end) end else end - modDifference(end, start, step)
            step < 0 -> if (start <= end) end else end + modDifference(start, end, -step)
            else -> throw kotlin.IllegalArgumentException("Step is zero.")
        }

// (a - b) mod modulus, computed without overflowing the subtraction
private fun modDifference(a: Int, b: Int, modulus: Int): Int = (a.mod(modulus) - b.mod(modulus)).mod(modulus)

private fun Int.mod(other: Int): Int {
    val result = this % other
    return if (result >= 0) result else result + other
}

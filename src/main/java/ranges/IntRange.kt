/*
 * A closed Int range whose empty ranges (first greater than last) all compare equal and share hash
 * -1. For example, IntRange(5, 2) equals EMPTY.
 */
package ranges

class IntRange
public constructor
    (start: Int, endInclusive: Int) : ClosedRange<Int> {
    val first: Int = start
    val last: Int = endInclusive

    public override val endInclusive: Int
        get() = last

    override val start: Int
        get() = first


    override fun equals(other: Any?): Boolean {
        return other is IntRange && (isEmpty() && other.isEmpty() || first == other.first && last == other.last)
    }

    override fun hashCode(): Int {
        // Empty ranges return -1 so that hashing agrees with equals, which ignores their bounds.
        return if (isEmpty()) -1 else 31 * first + last
    }

    override fun isEmpty(): Boolean {
        return first > last
    }


    override fun toString(): String {
        return "$first..$last"
    }

    companion object {

        val EMPTY = IntRange(1, 0)
    }

}

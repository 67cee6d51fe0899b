/*
 * Serializable two-value holder with plain Java fields; toString prints (first, second) and of()
 * is a static factory.
 */
package app.tuple

import java.io.Serializable

data class Pair<A, B>(
        @JvmField val first: A,
        @JvmField val second: B) : Serializable {

    override fun toString(): String = "($first, $second)"

    companion object {
        @JvmStatic
        fun <A, B> of(first: A, second: B): Pair<A, B> = Pair(first, second)
    }
}

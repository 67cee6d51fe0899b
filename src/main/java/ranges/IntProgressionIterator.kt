/*
 * Steps through an arithmetic progression from first toward last by step. It stops after returning
 * the element equal to last, for example 1, 3, 5 for first 1, last 5 and step 2.
 */
package ranges

import java.util.NoSuchElementException

class IntProgressionIterator(first: Int, last: Int, private val step: Int) :
    IntIterator() {
    private val finalElement: Int
    private var hasNext: Boolean
    private var next: Int

    init {
        this.finalElement = last
        // An empty progression starts out exhausted.
        this.hasNext = if (step > 0) first <= last else first >= last
        this.next = if (hasNext) first else last
    }

    override fun nextInt(): Int {
        val value = next
        // Once the last element has been returned, hasNext is false, so another call throws.
        if (value == finalElement) {
            if (!this.hasNext) {
                throw NoSuchElementException()
            }
            this.hasNext = false
        } else {
            next += step
        }
        return value
    }

    override fun hasNext(): Boolean {
        return hasNext
    }

}

/*
 * Singleton whose toString returns the same text as the standard kotlin.Unit.
 */
package app.tuple

object Unit {
    override fun toString() = "kotlin.Unit"
}

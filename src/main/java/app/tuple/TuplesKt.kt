/*
 * Infix a to b that builds this package's Pair instead of kotlin.Pair.
 */
package app.tuple

infix fun <A, B> A.to(that: B): app.tuple.Pair<A, B> = app.tuple.Pair(this, that)

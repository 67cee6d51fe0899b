/*
 * Like java.util.function.Predicate, except that test may throw any checked Exception.
 */
package app.function;

public interface ThrowingPredicate<T> {
    boolean test(T t) throws Exception;
}

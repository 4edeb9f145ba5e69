/*
 * Single-method test on an object, implemented by AndPredicate and CharMatcher.
 */
package app.text;

public interface Predicate {
    boolean apply(Object obj);
}

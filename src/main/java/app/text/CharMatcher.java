/*
 * Base for single-character tests: subclasses supply matches, and indexOf scans forward from i for
 * the first match, returning -1 if none is found.
 */
package app.text;

public abstract class CharMatcher implements Predicate {
    public int indexOf(int i, CharSequence sequence) {
        int length = sequence.length();
        q3.a.B(i, length);
        for (int index = i; index < length; index++) {
            if (matches(sequence.charAt(index))) {
                return index;
            }
        }
        return -1;
    }

    public abstract boolean matches(char c);

    @Override // app.text.Predicate
    public final boolean apply(Object obj) {
        // Throws ClassCastException if obj is not a Character.
        return matches(((Character) obj).charValue());
    }
}

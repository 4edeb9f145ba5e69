/*
 * Matcher that never matches. indexOf keeps the q3.a.B call on i but skips the scan and returns
 * -1. Splitter uses INSTANCE as its trimmer, so no trimming happens.
 */
package app.text;

public final class NoneMatcher extends NamedMatcher {
    public static final NoneMatcher INSTANCE = new NoneMatcher();

    @Override // app.text.CharMatcher
    public final int indexOf(int i, CharSequence sequence) {
        q3.a.B(i, sequence.length());
        return -1;
    }

    @Override // app.text.CharMatcher
    public final boolean matches(char c) {
        return false;
    }
}

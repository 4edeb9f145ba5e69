/*
 * Joins elements into one string with a fixed separator between neighbours, never before the first
 * or after the last.
 */
package app.text;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class Joiner {
    public final String separator;

    public Joiner(String str) {
        // getClass() throws NullPointerException on a null separator.
        str.getClass();
        this.separator = str;
    }

    public final void appendTo(StringBuilder sb, Iterator it) {
        try {
            if (it.hasNext()) {
                Object next = it.next();
                // A null element throws NullPointerException; CharSequences are appended as they
                // are, and other objects through toString.
                Objects.requireNonNull(next);
                ((Appendable) sb).append(next instanceof CharSequence ? (CharSequence) next : next.toString());
                while (it.hasNext()) {
                    ((Appendable) sb).append((CharSequence) this.separator);
                    Object next2 = it.next();
                    Objects.requireNonNull(next2);
                    ((Appendable) sb).append(next2 instanceof CharSequence ? (CharSequence) next2 : next2.toString());
                }
            }
        } catch (IOException e) {
            // StringBuilder never throws IOException, but Appendable.append declares it, so the
            // checked exception must be caught.
            throw new AssertionError(e);
        }
    }

    /**
     * An empty list yields an empty string; [1, "b"] joined with ", " yields "1, b".
     */
    public final String join(List list) {
        Iterator it = list.iterator();
        StringBuilder sb = new StringBuilder();
        appendTo(sb, it);
        return sb.toString();
    }
}

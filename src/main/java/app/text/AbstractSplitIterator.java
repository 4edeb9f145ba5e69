/*
 * Lazily splits a character sequence into strings, one part per step. computeNext finds the next
 * separator, trims the part and caches it in next, and nextElement hands it out and resets state
 * so the following call searches again. offset holds where the next search starts, or -1 once the
 * input is used up. Splitter.split drives the iterator to the end.
 */
package app.text;

import app.util.StateCodes;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class AbstractSplitIterator implements Iterator {
    public final boolean omitEmpty;
    public int offset;
    public final CharMatcher trimmer;
    public final CharSequence toSplit;
    public int limit;
    // 1 = ready, 2 = not ready, 3 = done, 4 = failed
    public int state = 2;
    public String next = null;

    public AbstractSplitIterator(Splitter splitter, CharSequence charSequence) {
        this.offset = 0;
        this.trimmer = splitter.trimmer;
        // Always false, so empty parts are kept, such as the middle one in "a,,b".
        this.omitEmpty = false;
        this.limit = splitter.limit;
        this.toSplit = charSequence;
    }

    public final boolean computeNext() {
        int state = this.state;
        if (state == 4) {
            throw new IllegalStateException();
        }
        int code = StateCodes.ordinal(state);
        if (code == 0) {
            return true;
        }
        if (code == 2) {
            return false;
        }
        // Marked failed before any work starts, so if anything below throws, later calls throw
        // IllegalStateException instead of resuming from a half-updated offset.
        this.state = 4;
        int start = this.offset;
        String result;
        while (true) {
            int offset = this.offset;
            if (offset == -1) {
                this.state = 3;
                result = null;
                break;
            }
            // Only a StrategySplitIterator works here, and its strategy.target must be a
            // CharMatcher, or the casts throw ClassCastException.
            StrategySplitIterator iterator = (StrategySplitIterator) this;
            int end = ((CharMatcher) iterator.strategy.target).indexOf(offset, iterator.toSplit);
            CharSequence charSequence = this.toSplit;
            // With no separator left, the part runs to the end and -1 stops further searches;
            // otherwise the next search starts one past the separator. For "a,b" split on ',', the
            // first pass gives end 1 and offset 2, and the second pass finds no separator and
            // returns "b". "a," ends with an empty part.
            if (end == -1) {
                end = charSequence.length();
                this.offset = -1;
            } else {
                this.offset = end + 1;
            }
            int nextOffset = this.offset;
            if (nextOffset == start) {
                // Empty match: step past it and search again.
                nextOffset++;
                this.offset = nextOffset;
                if (nextOffset > charSequence.length()) {
                    this.offset = -1;
                }
                continue;
            }
            while (start < end && this.trimmer.matches(charSequence.charAt(start))) {
                start++;
            }
            while (end > start && this.trimmer.matches(charSequence.charAt(end - 1))) {
                end--;
            }
            if (this.omitEmpty && start == end) {
                start = this.offset;
                continue;
            }
            // Splitter starts limit at Integer.MAX_VALUE, and each part lowers it by one. With
            // limit 2 on "a,b,c", the first part is "a"; limit is then 1, so the second part
            // becomes "b,c".
            int limit = this.limit;
            if (limit == 1) {
                // Last allowed part takes the rest of the input.
                end = charSequence.length();
                this.offset = -1;
                while (end > start && this.trimmer.matches(charSequence.charAt(end - 1))) {
                    end--;
                }
            } else {
                this.limit = limit - 1;
            }
            result = charSequence.subSequence(start, end).toString();
            break;
        }
        this.next = result;
        boolean hasResult;
        // State 3 here means the loop reached offset -1 with nothing left, so next stays null and
        // false is returned.
        if (this.state != 3) {
            this.state = 1;
            hasResult = true;
        } else {
            hasResult = false;
        }
        return hasResult;
    }

    public final Object nextElement() {
        if (computeNext()) {
            // Resetting to not-ready makes the next call compute a fresh part, and clearing next
            // drops the iterator's reference to the returned string.
            this.state = 2;
            String str = this.next;
            this.next = null;
            return str;
        }
        throw new NoSuchElementException();
    }

    public final void rejectRemove() {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return computeNext();
    }

    @Override // java.util.Iterator
    public final Object next() {
        return nextElement();
    }

    @Override // java.util.Iterator
    public final void remove() {
        rejectRemove();
    }
}

/*
 * Splits text at separators found by the strategy's target matcher, with no trimming and no limit
 * on the number of parts. split runs a StrategySplitIterator to the end and returns the parts as
 * an unmodifiable list, for example "a,b," gives "a", "b" and "".
 */
package app.text;

import app.collect.TaggedWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Splitter {
    public final int limit;
    public final TaggedWrapper strategy;
    public final CharMatcher trimmer;

    public Splitter(TaggedWrapper taggedWrapper) {
        CharMatcher charMatcher = NoneMatcher.INSTANCE;
        this.strategy = taggedWrapper;
        this.trimmer = charMatcher;
        this.limit = Integer.MAX_VALUE;
    }

    public final List split(CharSequence charSequence) {
        // Both getClass() calls throw NullPointerException on a null input or strategy before any
        // work starts.
        charSequence.getClass();
        TaggedWrapper taggedWrapper = this.strategy;
        taggedWrapper.getClass();
        AbstractSplitIterator strategySplitIterator = new StrategySplitIterator(taggedWrapper, this, charSequence);
        ArrayList arrayList = new ArrayList();
        while (strategySplitIterator.computeNext()) {
            arrayList.add((String) strategySplitIterator.nextElement());
        }
        return Collections.unmodifiableList(arrayList);
    }
}

/*
 * Supplies the strategy whose target CharMatcher AbstractSplitIterator uses to find each
 * separator.
 */
package app.text;

import app.collect.TaggedWrapper;

public final class StrategySplitIterator extends AbstractSplitIterator {
    public final TaggedWrapper strategy;

    public StrategySplitIterator(TaggedWrapper taggedWrapper, Splitter splitter, CharSequence charSequence) {
        super(splitter, charSequence);
        this.strategy = taggedWrapper;
    }
}

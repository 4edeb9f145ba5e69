/*
 * Renders a class name and a chain of entries as Name{a=1, b}. head is an empty sentinel, so
 * toString starts at head.next and follows next until it reaches null.
 */
package app.text;

import app.collect.JavaLangAccessWrapper;

import java.util.Arrays;

public final class ToStringHelper {
    public final String className;
    public final JavaLangAccessWrapper head = new JavaLangAccessWrapper();
    public JavaLangAccessWrapper tail = this.head;

    public ToStringHelper(String str) {
        this.className = str;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(32);
        sb.append(this.className);
        sb.append('{');
        String separator = "";
        for (JavaLangAccessWrapper entry = (JavaLangAccessWrapper) this.head.next; entry != null; entry = (JavaLangAccessWrapper) entry.next) {
            Object value = entry.value;
            sb.append(separator);
            String name = (String) entry.name;
            // Entries with a null name print only their value.
            if (name != null) {
                sb.append(name);
                sb.append('=');
            }
            // Arrays go through deepToString inside a one-element wrapper, and the outer brackets
            // are cut off, so int[]{1, 2} prints as [1, 2].
            if (value != null && value.getClass().isArray()) {
                String deepToString = Arrays.deepToString(new Object[]{value});
                sb.append((CharSequence) deepToString, 1, deepToString.length() - 1);
            } else {
                sb.append(value);
            }
            separator = ", ";
        }
        sb.append('}');
        return sb.toString();
    }
}

package app.text;

public final class SingleCharMatcher extends CharMatcher {
    public final char expectedChar;

    public SingleCharMatcher(char c) {
        this.expectedChar = c;
    }

    @Override // app.text.CharMatcher
    public final boolean matches(char c) {
        return c == this.expectedChar;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("CharMatcher.is('");
        char[] chars = {'\\', 'u', '\0', '\0', '\0', '\0'};
        char c = this.expectedChar;
        // Writes the four hex digits of the character after the backslash and u, lowest digit last.
        for (int i = 0; i < 4; i++) {
            chars[5 - i] = "0123456789ABCDEF".charAt(c & 0xf);
            c >>= 4;
        }
        return builder.append(String.copyValueOf(chars)).append("')").toString();
    }
}

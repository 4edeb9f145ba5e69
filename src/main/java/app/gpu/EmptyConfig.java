/*
 * Member-less e0_2 subclass whose single shared instance is created and registered with e0_2.t
 * when the class loads. j answers numbered requests with that instance, a fresh instance, a mode-0
 * ConfigBuilder or a lazily built a0_2.
 */
package app.gpu;

import d3.a0_2;
import d3.e0_2;
import d3.n1_2;

public final class EmptyConfig extends e0_2 {
    public static final EmptyConfig DEFAULT_INSTANCE;
    public static volatile a0_2 parser;

    @Override // d3.e0_2
    public final Object j(int i, e0_2 other) {
        // The request is shifted down by one, so i of 1 returns byte 1 and 7 returns the a0_2.
        // Anything outside 1 to 7 throws UnsupportedOperationException; other is never read.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return new n1_2(DEFAULT_INSTANCE, "", (Object[]) null);
            case 3:
                return new EmptyConfig();
            case 4:
                return new ConfigBuilder();
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // The volatile read skips the lock once parser is set, and the second read inside
                // the lock stops two threads from each creating an a0_2.
                a0_2 currentParser = parser;
                if (currentParser == null) {
                    synchronized (EmptyConfig.class) {
                        currentParser = parser;
                        if (currentParser == null) {
                            currentParser = new a0_2(DEFAULT_INSTANCE);
                            parser = currentParser;
                        }
                    }
                }
                return currentParser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        EmptyConfig emptyConfig = new EmptyConfig();
        DEFAULT_INSTANCE = emptyConfig;
        e0_2.t(EmptyConfig.class, emptyConfig);
    }
}

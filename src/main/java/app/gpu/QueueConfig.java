/*
 * Holds three queue limits, two ints and a long, and answers j's numbered requests like
 * GpuOptions, with QueueConfigBuilder as its builder. Unlike the other shown messages, loading
 * this class also builds descriptor through e0_2.s from t2.b_2.h and the default instance.
 */
package app.gpu;

import d3.a0_2;
import d3.d0_2;
import d3.e0_2;
import d3.n1_2;
import d3.o2_2;

public final class QueueConfig extends e0_2 {
    public static final QueueConfig DEFAULT_INSTANCE;
    public static final d0_2 descriptor;
    public static volatile a0_2 parser;
    // The fields that the schema below names.
    private int bitField0_;
    private int maxInFlight_;
    private int maxInQueue_;
    private long inFlightTimeout_;

    @Override // d3.e0_2
    public final Object j(int i, e0_2 other) {
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                // No verifier follows any name here, unlike GpuOptions, whose enum fields each
                // have one.
                return new n1_2(DEFAULT_INSTANCE, "", new Object[]{"bitField0_", "maxInFlight_", "maxInQueue_", "inFlightTimeout_"});
            case 3:
                return new QueueConfig();
            case 4:
                return new QueueConfigBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                a0_2 currentParser = parser;
                if (currentParser == null) {
                    synchronized (QueueConfig.class) {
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
        QueueConfig queueConfig = new QueueConfig();
        DEFAULT_INSTANCE = queueConfig;
        e0_2.t(QueueConfig.class, queueConfig);
        // Runs after t has registered the instance and passes that same instance twice, plus a
        // fixed number and o2_2.MESSAGE. Because descriptor is final, this is its only assignment.
        descriptor = e0_2.s(t2.b_2.h, queueConfig, queueConfig, 326963320, o2_2.MESSAGE);
    }
}

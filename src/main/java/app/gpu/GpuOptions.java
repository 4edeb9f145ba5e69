/*
 * Holds GPU settings as plain fields: two flags, three strings and three ints that store Backend,
 * Priority and WriteMode numbers. j serves numbered requests in the same layout as EmptyConfig.
 * Those requests yield a schema that pairs each enum field with its verifier, new instances, a
 * GpuOptionsBuilder over DEFAULT_INSTANCE, the shared instance, or a lazily built a0_2.
 */
package app.gpu;

import d3.a0_2;
import d3.e0_2;
import d3.n1_2;

public final class GpuOptions extends e0_2 {
    public static final GpuOptions DEFAULT_INSTANCE;
    public static volatile a0_2 parser;
    // The fields that the schema below names; enum fields hold their numbers.
    private int bitField0_;
    private boolean useAdvancedGpuApi_;
    private String cachedKernelPath_ = "";
    private boolean allowPrecisionLoss_;
    /**
     * Starts at 0, which is Backend.ANY; usage_ and cacheWritingBehavior_ likewise start at
     * Priority.UNSPECIFIED and WriteMode.NO_WRITE.
     */
    private int api_;
    private int usage_;
    private String serializedModelDir_ = "";
    private String modelToken_ = "";
    private int cacheWritingBehavior_;

    @Override // d3.e0_2
    public final Object j(int i, e0_2 other) {
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                // Names follow declaration order, and each verifier sits right after the int field
                // it checks: api_ with BackendVerifier, usage_ with PriorityVerifier,
                // cacheWritingBehavior_ with WriteModeVerifier.
                return new n1_2(DEFAULT_INSTANCE, "", new Object[]{"bitField0_", "useAdvancedGpuApi_", "cachedKernelPath_", "allowPrecisionLoss_", "api_", BackendVerifier.INSTANCE, "usage_", PriorityVerifier.INSTANCE, "serializedModelDir_", "modelToken_", "cacheWritingBehavior_", WriteModeVerifier.INSTANCE});
            case 3:
                return new GpuOptions();
            case 4:
                return new GpuOptionsBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked creation, so only one a0_2 is ever stored in parser.
                a0_2 currentParser = parser;
                if (currentParser == null) {
                    synchronized (GpuOptions.class) {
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
        GpuOptions gpuOptions = new GpuOptions();
        DEFAULT_INSTANCE = gpuOptions;
        e0_2.t(GpuOptions.class, gpuOptions);
    }
}

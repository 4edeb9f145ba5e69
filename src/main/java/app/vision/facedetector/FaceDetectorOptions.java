/*
 * Defines a message type whose fields, named in order in the schema array, are a bit field, base
 * options, a minimum detection confidence, a minimum suppression threshold and a face count. All
 * behavior is reached through j, which maps selectors 1 to 7 onto operations, and every
 * descriptor, builder and parser it hands out is built from the single shared DEFAULT_INSTANCE.
 */
package app.vision.facedetector;

import d3.a0_2;
import d3.e0_2;
import d3.n1_2;
import d3.o2_2;

public final class FaceDetectorOptions extends e0_2 {
    /**
     * Built lazily on the first selector 7 request; volatile so double-checked locking publishes a
     * fully built parser.
     */
    public static volatile a0_2 PARSER;
    public static final FaceDetectorOptions DEFAULT_INSTANCE = new FaceDetectorOptions();

    // Registers the default instance and the message extension.
    static {
        e0_2.t(FaceDetectorOptions.class, DEFAULT_INSTANCE);
        e0_2.s(options.ExtendableOptions.DEFAULT_INSTANCE, DEFAULT_INSTANCE, DEFAULT_INSTANCE, 502141897, o2_2.MESSAGE);
    }

    // Dispatches the generated-message operation selected by method (1-based).
    @Override
    public final Object j(int method, e0_2 message)
    {
        // Selector 0 throws NullPointerException through throw null, and anything above 7 reaches
        // the default branch.
        if (method == 0) {
            throw null;
        }
        switch(method - 1) {
            default: {
                throw new UnsupportedOperationException();
            }
            // Selector 1 returns the byte 1, selector 2 returns null.
            case 0: {
                return (byte)1;
            }
            case 1: {
                return null;
            }
            case 2: {
                return new n1_2(FaceDetectorOptions.DEFAULT_INSTANCE, "", new Object[] { "bitField0_", "baseOptions_", "minDetectionConfidence_", "minSuppressionThreshold_", "numFaces_" });
            }
            case 3: {
                return new FaceDetectorOptions();
            }
            case 4: {
                return new FaceDetectorOptionsBuilder(FaceDetectorOptions.DEFAULT_INSTANCE);
            }
            case 5: {
                return FaceDetectorOptions.DEFAULT_INSTANCE;
            }
            case 6: {
                a0_2 parser = FaceDetectorOptions.PARSER;
                if (parser == null) {
                    // Re-checking under the class lock stops two racing threads from each creating
                    // a parser.
                    synchronized (FaceDetectorOptions.class) {
                        parser = FaceDetectorOptions.PARSER;
                        if (parser == null) {
                            parser = new a0_2(FaceDetectorOptions.DEFAULT_INSTANCE);
                            FaceDetectorOptions.PARSER = parser;
                        }
                    }
                }
                return parser;
            }
        }
    }
}

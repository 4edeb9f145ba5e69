/*
 * Builder returned by FaceDetectorOptions.j for selector 5, seeded with the default instance;
 * merging returns the builder itself so calls chain.
 */
package app.vision.facedetector;

import d3.e0_2;
import d3.e1_2;
import d3.z_2;

public final class FaceDetectorOptionsBuilder extends z_2 implements e1_2 {
    public FaceDetectorOptionsBuilder(e0_2 defaultInstance)
    {
        super(defaultInstance);
    }

    @Override
    public final e0_2 b()
    {
        return b;
    }

    /**
     * Merges the given message into this builder.
     */
    @Override
    public final d3.a c(final d3.b_2 message)
    {
        j((e0_2)message);
        return this;
    }

    @Override
    public final Object clone()
    {
        // The copy comes from the inherited g_3.
        return g_3();
    }
}

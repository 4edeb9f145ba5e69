/*
 * Builder over the instance QueueConfig.j passes in, its DEFAULT_INSTANCE; c() casts its argument
 * to e0_2, hands it to j and returns this.
 */
package app.gpu;

import d3.e0_2;
import d3.e1_2;
import d3.z_2;

public final class QueueConfigBuilder extends z_2 implements e1_2 {
    @Override
    public final d3.a c(d3.b_2 message) {
        j((e0_2) message);
        return this;
    }

    @Override
    public final Object clone() {
        return g_3();
    }

    @Override
    public final e0_2 b() {
        return this.b;
    }

    public QueueConfigBuilder(e0_2 defaultInstance) {
        super(defaultInstance);
    }
}

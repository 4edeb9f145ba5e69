/*
 * Builder whose constructor picks which default instance to hand to z_2, choosing by an int mode
 * or by the type of its argument; mode 0 uses EmptyConfig.DEFAULT_INSTANCE, which is how
 * EmptyConfig.j builds its builders. Each overridden method switches on mode, but every case of
 * each switch calls the same inherited method, so once the builder is constructed, mode does not
 * change what a(), c(), clone(), l() or o() do.
 */
package app.gpu;

import d3.e0_2;
import d3.e1_2;
import d3.z_2;

public final class ConfigBuilder extends z_2 implements e1_2 {
    // Selects which default message instance this builder wraps.
    public int mode;

    public ConfigBuilder() {
        this(0);
    }

    @Override
    public final e0_2 a() {
        switch (this.mode) {
            case 0:
                return e();
            case 1:
                return e();
            case 2:
                return e();
            case 3:
                return e();
            default:
                return e();
        }
    }

    @Override
    public final e0_2 b() {
        return this.b;
    }

    /**
     * The argument must be an e0_2, or the cast throws ClassCastException; returning this lets
     * calls be chained.
     */
    @Override
    public final d3.a c(d3.b_2 message) {
        switch (this.mode) {
            case 0:
                j((e0_2) message);
                return this;
            case 1:
                j((e0_2) message);
                return this;
            case 2:
                j((e0_2) message);
                return this;
            case 3:
                j((e0_2) message);
                return this;
            default:
                j((e0_2) message);
                return this;
        }
    }

    @Override
    public final Object clone() {
        switch (this.mode) {
            case 0:
                return g_3();
            case 1:
                return g_3();
            case 2:
                return g_3();
            case 3:
                return g_3();
            default:
                return g_3();
        }
    }

    @Override
    public final d3.b_2 l() {
        switch (this.mode) {
            case 0:
                return f_4();
            case 1:
                return f_4();
            case 2:
                return f_4();
            case 3:
                return f_4();
            default:
                return f_4();
        }
    }

    @Override
    public final d3.a o(d3.b_2 message) {
        switch (this.mode) {
            case 0:
                return d(message);
            case 1:
                return d(message);
            case 2:
                return d(message);
            case 3:
                return d(message);
            default:
                return d(message);
        }
    }

    /**
     * Modes 1 to 4 pick the default instance named in the chain, and any other int, including 0
     * and negatives, falls back to EmptyConfig.DEFAULT_INSTANCE. mode is stored only after super
     * returns.
     */
    public ConfigBuilder(int i) {
        super(i == 1 ? (e0_2) q2.b_2.g : i == 2 ? (e0_2) q2.d_2.g : i == 3 ? (e0_2) q2.g_2.g : i == 4 ? (e0_2) a3.a.f : (e0_2) EmptyConfig.DEFAULT_INSTANCE);
        this.mode = i;
    }

    /**
     * The argument is ignored and only the parameter type chooses mode 2; the overloads below do
     * the same with modes 1, 4 and 3. Overloads are resolved from the static type, so an Options
     * held in an Object variable gets mode 1.
     */
    public ConfigBuilder(a1.c_2 tag) {
        this(2);
    }

    public ConfigBuilder(Object obj) {
        this(1);
    }

    public ConfigBuilder(Options options) {
        this(4);
    }

    public ConfigBuilder(Parameters parameters) {
        this(3);
    }
}

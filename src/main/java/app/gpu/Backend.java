/*
 * Three backend choices, each carrying a fixed number from 0 to 2 that a() returns;
 * BackendVerifier accepts exactly these numbers.
 */
package app.gpu;

import d3.g0_2;

public enum Backend implements g0_2 {
    ANY(0),
    OPENGL(1),
    OPENCL(2);

    public final int value;

    Backend(int i) {
        this.value = i;
    }

    @Override // d3.g0_2
    public final int a() {
        return this.value;
    }
}

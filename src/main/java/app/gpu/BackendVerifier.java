/*
 * Accepts an int only if it is a Backend number. 0, 1 and 2 map to a constant and return true,
 * while any other value, such as 3 or -1, maps to null and returns false.
 */
package app.gpu;

import d3.i0_2;

public final class BackendVerifier implements i0_2 {
    public static final BackendVerifier INSTANCE = new BackendVerifier();

    @Override // d3.i0_2
    public final boolean a(int i) {
        Backend backend;
        if (i != 0) {
            if (i != 1) {
                backend = i != 2 ? null : Backend.OPENCL;
            } else {
                backend = Backend.OPENGL;
            }
        } else {
            backend = Backend.ANY;
        }
        return backend != null;
    }
}

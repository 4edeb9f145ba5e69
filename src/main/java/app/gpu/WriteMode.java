/*
 * Three write modes numbered from 0 to 2, returned by a(); WriteModeVerifier accepts exactly these
 * numbers.
 */
package app.gpu;

import d3.g0_2;

public enum WriteMode implements g0_2 {
    NO_WRITE(0),
    TRY_WRITE(1),
    WRITE_OR_ERROR(2);

    public final int value;

    WriteMode(int i) {
        this.value = i;
    }

    @Override // d3.g0_2
    public final int a() {
        return this.value;
    }
}

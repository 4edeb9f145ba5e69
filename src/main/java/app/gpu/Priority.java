/*
 * Three priority levels with fixed numbers from 0 to 2, returned by a(); PriorityVerifier accepts
 * exactly these.
 */
package app.gpu;

import d3.g0_2;

public enum Priority implements g0_2 {
    UNSPECIFIED(0),
    FAST_SINGLE_ANSWER(1),
    SUSTAINED_SPEED(2);

    public final int value;

    Priority(int i) {
        this.value = i;
    }

    @Override // d3.g0_2
    public final int a() {
        return this.value;
    }
}

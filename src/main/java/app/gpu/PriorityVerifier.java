/*
 * Accepts an int only if it is a Priority number: 0, 1 and 2 return true, and anything else maps
 * to null and returns false. The numbers are written out here rather than read from
 * Priority.value, so the two must stay in step.
 */
package app.gpu;

import d3.i0_2;

public final class PriorityVerifier implements i0_2 {
    public static final PriorityVerifier INSTANCE = new PriorityVerifier();

    @Override // d3.i0_2
    public final boolean a(int i) {
        Priority priority;
        if (i != 0) {
            if (i != 1) {
                priority = i != 2 ? null : Priority.SUSTAINED_SPEED;
            } else {
                priority = Priority.FAST_SINGLE_ANSWER;
            }
        } else {
            priority = Priority.UNSPECIFIED;
        }
        return priority != null;
    }
}

/*
 * Holds a PrimaryService and a SecondaryService in final public fields, so both travel together as
 * one value.
 */
package app.pair;

import tls.PrimaryService;
import tls.SecondaryService;

public final class ServicePair {
    public final PrimaryService first;
    public final SecondaryService second;

    public ServicePair(PrimaryService first, SecondaryService second) {
        this.first = first;
        this.second = second;
    }
}

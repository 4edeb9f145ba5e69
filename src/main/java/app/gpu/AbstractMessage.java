/*
 * Abstract subclass of e0_2 with an empty body; it adds no fields or methods of its own.
 */
package app.gpu;

import d3.e0_2;

public abstract class AbstractMessage extends e0_2 {
}

/*
 * Calls the delegate at most once and returns the cached result afterwards. initialized is
 * volatile and written after value, so a thread that sees it true also sees value.
 */
package app.text;

import java.io.Serializable;

public final class MemoizingSupplier implements Supplier, Serializable {
    public final Supplier delegate;
    /**
     * Being transient, a deserialized copy starts uninitialized and calls the delegate again.
     */
    public transient volatile boolean initialized;
    public transient Object value;

    public MemoizingSupplier(Supplier supplier) {
        this.delegate = supplier;
    }

    @Override // app.text.Supplier
    public final Object get() {
        if (!this.initialized) {
            synchronized (this) {
                if (!this.initialized) {
                    Object obj = this.delegate.get();
                    this.value = obj;
                    this.initialized = true;
                    return obj;
                }
            }
        }
        return this.value;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Suppliers.memoize(");
        // Shows the delegate until the first get, then the cached value.
        Object description = this.initialized ? "<supplier that returned " + this.value + ">" : this.delegate;
        sb.append(description);
        sb.append(")");
        return sb.toString();
    }
}

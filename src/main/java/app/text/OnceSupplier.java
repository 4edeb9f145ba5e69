/*
 * Memoizing supplier that keeps its delegate in state until the first get, then replaces it with
 * the ABSENT sentinel and keeps the result in value. value is written before the volatile write of
 * state, so a thread that sees ABSENT also sees the value.
 */
package app.text;

import androidx.media3.exoplayer.analytics.x_2;

public final class OnceSupplier implements Supplier {
    // Stored in place of the delegate once it has been called.
    public static final x_2 ABSENT = new x_2(1);
    public volatile Supplier state;
    public Object value;

    @Override // app.text.Supplier
    public final Object get() {
        Supplier supplier = this.state;
        x_2 absent = ABSENT;
        if (supplier != absent) {
            synchronized (this) {
                if (this.state != absent) {
                    Object obj = this.state.get();
                    this.value = obj;
                    this.state = absent;
                    return obj;
                }
            }
        }
        return this.value;
    }

    @Override
    public final String toString() {
        Object supplier = this.state;
        Object description = supplier == ABSENT ? "<supplier that returned " + this.value + ">" : supplier;
        return "Suppliers.memoize(" + description + ")";
    }
}

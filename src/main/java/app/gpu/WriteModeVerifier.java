/*
 * Accepts an int only if it is a WriteMode number: 0, 1 and 2 return true, while any other value,
 * such as 3, maps to null and returns false.
 */
package app.gpu;

import d3.i0_2;

public final class WriteModeVerifier implements i0_2 {
    public static final WriteModeVerifier INSTANCE = new WriteModeVerifier();

    @Override // d3.i0_2
    public final boolean a(int i) {
        WriteMode writeMode;
        if (i != 0) {
            if (i != 1) {
                writeMode = i != 2 ? null : WriteMode.WRITE_OR_ERROR;
            } else {
                writeMode = WriteMode.TRY_WRITE;
            }
        } else {
            writeMode = WriteMode.NO_WRITE;
        }
        return writeMode != null;
    }
}

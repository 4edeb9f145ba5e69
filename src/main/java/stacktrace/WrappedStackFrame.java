package stacktrace;

import r1.h_2;

/**
 * A stack frame backed by a {@link StackTraceElement}.
 */
public final class WrappedStackFrame extends h_2 {
    /**
     * The wrapped stack trace element.
     */
    public final StackTraceElement element;

    public WrappedStackFrame(StackTraceElement element) {
        this.element = element;
    }

    @Override
    public final String a() {
        return element.getClassName();
    }

    @Override
    public final String b() {
        return element.getFileName();
    }

    @Override
    public final int c() {
        // StackTraceElement may report a negative line number; clamp it to 0
        return Math.max(element.getLineNumber(), 0);
    }

    @Override
    public final String d() {
        return element.getMethodName();
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof WrappedStackFrame) {
            StackTraceElement wrappedElement = ((WrappedStackFrame) o).element;
            return element.equals(wrappedElement);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return element.hashCode();
    }
}

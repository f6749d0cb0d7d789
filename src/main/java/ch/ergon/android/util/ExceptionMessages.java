/*
 * Turns exceptions into one-line, readable summaries. describeReadError and describeWriteError add
 * a read or write prefix. For a partial write with missing properties they list each property with
 * the root cause of its own error; any other exception is reduced to its root cause and the class
 * and method it was thrown from. findCause walks a cause chain to the first throwable of a given
 * type.
 */
package ch.ergon.android.util;

import app.connection.PartialWriteException;
import app.connection.PropertyError;

import com.google.common.base.Splitter;
import com.google.common.base.Throwables;
import com.google.common.collect.Iterables;

public final class ExceptionMessages {

    private static final Splitter dotSplitter = Splitter.on('.');

    /**
     * Checks e itself first, then each cause in turn, and returns the first one that is an
     * instance of superType, or null when none is or e is null. The cast cannot fail because
     * isInstance has already passed.
     */
    @SuppressWarnings("unchecked")
    public static <C extends Throwable> C findCause(Throwable e, Class<C> superType) {
        while (e != null && !superType.isInstance(e)) {
            e = e.getCause();
        }
        return (C) e;
    }

    public static String describeReadError(Exception e) {
        return describeWithPrefix(e, "Failed to read ");
    }

    private static String describeWithPrefix(Exception e, String prefix) {
        // Only a PartialWriteException with a non-empty missing list gets the itemised form; an
        // empty list falls through to the root-cause summary.
        if (e instanceof PartialWriteException) {
            PartialWriteException pwe = (PartialWriteException) e;
            if (!pwe.getMissingProperties().isEmpty()) {
                // Example with two missing properties: Failed to write 2 properties: 'a' due to:
                // X. 'b' due to: Y.
                StringBuilder summary = new StringBuilder(prefix);
                summary.append(pwe.getMissingProperties().size());
                summary.append(" properties:");
                for (PropertyError pe : pwe.getMissingProperties()) {
                    summary.append(" '");
                    summary.append(pe.getProperty().getName());
                    summary.append("' due to: ");
                    summary.append(describeRootCause(pe.getError()));
                    summary.append(".");
                }
                return summary.toString();
            }
        }
        return describeRootCause(e);
    }

    public static String describeWriteError(Exception e) {
        return describeWithPrefix(e, "Failed to write ");
    }

    public static String describeRootCause(Exception e) {
        Throwable cause = Throwables.getRootCause(e);
        StackTraceElement first;
        StackTraceElement[] stackTrace = cause.getStackTrace();
        // The top frame of the root cause is where it was thrown. When the trace is empty, a
        // placeholder frame makes the location read ?.?() instead of failing.
        if (stackTrace != null && stackTrace.length > 0) {
            first = stackTrace[0];
        } else {
            first = new StackTraceElement("?", "?", "?", -1);
        }
        // Keeps only the simple class name, so com.example.Foo becomes Foo, giving for example
        // IOException: "timeout" in Foo.read().
        String className = Iterables.getLast(dotSplitter.split(first.getClassName()), "?");
        return String.format("%s: \"%s\" in %s.%s()",
                cause.getClass().getSimpleName(), cause.getMessage(),
                className, first.getMethodName());
    }

}

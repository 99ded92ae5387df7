/*
 * Error callback that prints the given Throwable's stack trace; any other argument throws
 * ClassCastException.
 */
package app.account.callbacks;

public final class StackTracePrinter implements rx.functions.Action1 {
    @Override public void call(final Object throwable) {
        ((Throwable) throwable).printStackTrace();
    }
}

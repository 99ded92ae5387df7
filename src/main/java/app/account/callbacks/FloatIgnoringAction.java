/*
 * Accepts a Float and discards it; any other non-null value throws ClassCastException.
 */
package app.account.callbacks;

import rx.functions.Action1;

public final class FloatIgnoringAction implements Action1 {
    @Override
    public void call(Object value) {
        Float ignored = (Float) value;
    }
}

/*
 * Delivers the outcome of one request: either a parsed result or the failure.
 */
package app.sync.request;

/**
 * Result of one request: exactly one of the two methods is called, on the main thread.
 */
public interface Callback<T> {
    void onSuccess(T result);

    void onError(Exception e);
}

/*
 * Carries an HTTP status and the raw body out of the error path of BaseRequest. The body also
 * serves as the exception message returned by getMessage.
 */
package app.sync.request;

/**
 * An HTTP error answer: the status code and the raw response body, which callers parse for the
 * server's error details.
 */
public class ApiException2 extends Exception {
    public final int statusCode;
    public final String responseBody;

    public ApiException2(int statusCode, String responseBody) {
        super(responseBody);
        this.statusCode = statusCode;
        this.responseBody = responseBody;
    }
}

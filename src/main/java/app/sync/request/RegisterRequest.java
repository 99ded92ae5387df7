/*
 * Builds a POST whose JSON body is {"email": email}. Since there is no parser, success is reported
 * with a null result.
 */
package app.sync.request;

import com.android.volley.Request;
import com.pelmezo.android.fullcloud.library.AuthInfo;

/**
 * Registers a newly signed-in address with the register service; the answer is not parsed.
 */
public class RegisterRequest extends BaseRequest<Object> {
    public final String email;

    public RegisterRequest(String email, Callback callback) {
        super(Request.Method.POST, AuthInfo.REGISTER_API_URL, null, callback, 30);
        this.email = email;
    }

    @Override
    public void addParams() {
        // Runs from addToQueue. Filling the map makes getBody return a non-null body.
        mParams.put("email", email);
    }
}

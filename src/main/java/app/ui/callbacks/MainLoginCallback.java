/*
 * When the login stream emits a LoginResponse, shows the reauthorization success toast through a
 * static MainActivity helper. The response itself is ignored.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.MainActivity;
import com.pelmezo.android.fullcloud.network.retrofit.response.LoginResponse;

import rx.functions.Action1;

public class MainLoginCallback implements Action1<LoginResponse> {
    public final MainActivity activity;

    public MainLoginCallback(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void call(LoginResponse loginResponse) {
        MainActivity.showReauthorizationSuccessToast(this.activity);
    }
}

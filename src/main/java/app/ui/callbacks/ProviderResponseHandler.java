/*
 * Chooses how to reauthorize from a provider lookup. OAuth providers start the web sign-in with
 * the response's auth URL, provider, email, client id and redirect URI; other providers open the
 * password dialog with no message.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.MainActivity;
import com.pelmezo.android.fullcloud.network.retrofit.response.ProviderResponse;

import rx.functions.Action1;

public class ProviderResponseHandler implements Action1<Object> {
    private final MainActivity activity;

    public ProviderResponseHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object o) {
        ProviderResponse response = (ProviderResponse) o;

        if (response.isOAuth()) {
            MainActivity.startReauthorizationSignIn(activity, response.getAuthUrl(), response.getProvider(), response.getEmail(), response.getClientId(), response.getRedirectUri());
        } else {
            MainActivity.showPasswordRequestDialog(activity, response.getEmail(), response.getAccountType(), response.getProvider(), null);
        }
    }
}

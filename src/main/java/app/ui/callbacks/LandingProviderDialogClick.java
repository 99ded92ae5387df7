/*
 * OK-button handler for the Gmail dialog built by LandingProviderAction. It reaches the activity
 * through that parent action and starts browser authorization with the stored response's auth URL,
 * email, provider, client id and redirect URI.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.pelmezo.android.fullcloud.LandingActivity;
import com.pelmezo.android.fullcloud.network.retrofit.response.ProviderResponse;

public class LandingProviderDialogClick implements DialogInterface.OnClickListener {

    public final LandingProviderAction parent;
    public final ProviderResponse response;

    public LandingProviderDialogClick(LandingProviderAction parent, ProviderResponse response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LandingActivity.startBrowserAuth(parent.landingActivity, response.getAuthUrl(), response.getEmail(),
                response.getProvider(), response.getClientId(), response.getRedirectUri());
    }
}

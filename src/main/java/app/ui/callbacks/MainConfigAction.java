package app.ui.callbacks;

import com.pelmezo.android.fullcloud.MainActivity;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.network.retrofit.response.AppConfig;

import rx.functions.Action1;

/**
 * Action that stores the app config and shows the upgrade dialog when
 * this version is older than the minimum required one
 */
public class MainConfigAction implements Action1 {
    public final MainActivity mainActivity;

    public MainConfigAction(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void call(Object o) {
        AppConfig config = (AppConfig) o;
        Session.getInstance().setAppConfig(config);
        // 290 is compared against the server minimum; a larger minimum forces an upgrade.
        if (config.getMinRequiredVersion() > 290) {
            MainActivity.showForceUpgradeDialog(mainActivity, config.getDownloadURL());
        }
    }
}

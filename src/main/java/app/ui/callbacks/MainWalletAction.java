/*
 * Shows or hides the wallet entry in the navigation drawer according to the session's wallet flag.
 * Both the drawer fragment and its wallet view are null-checked, so a call made before either
 * exists does nothing.
 */
package app.ui.callbacks;

import android.view.View;

import com.pelmezo.android.fullcloud.MainActivity;
import com.pelmezo.android.fullcloud.fragment.drawer.MainNavigationDrawerFragment;
import com.pelmezo.android.fullcloud.library.Session;

import rx.functions.Action0;

public class MainWalletAction implements Action0 {
    public final MainActivity mainActivity;

    public MainWalletAction(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void call() {
        MainNavigationDrawerFragment drawer = mainActivity.navigationDrawerFragment;
        if (drawer != null && drawer.walletView != null) {
            drawer.walletView.setVisibility(Session.getInstance().isEnableWallet() ? View.VISIBLE : View.GONE);
        }
    }
}

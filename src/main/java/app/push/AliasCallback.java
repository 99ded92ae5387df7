/*
 * Callback for push alias calls that keeps the alias it was made for and does nothing on success
 * or on failure.
 */
package app.push;

import com.alibaba.sdk.android.push.CommonCallback;

public class AliasCallback implements CommonCallback {

    public final String alias;

    public AliasCallback(PushManager manager, String alias) {
        this.alias = alias;
    }

    @Override
    public void onSuccess(String s) {

    }

    @Override
    public void onFailed(String s, String s1) {

    }
}

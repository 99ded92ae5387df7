/*
 * Callback for Alibaba push registration that keeps the device id read before registering and
 * ignores both success and failure.
 */
package app.push;

import com.alibaba.sdk.android.push.CommonCallback;

public class RegisterCallback implements CommonCallback {

    public final String deviceId;

    public RegisterCallback(PushManager manager, String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void onSuccess(String s) {

    }

    @Override
    public void onFailed(String s, String s1) {

    }
}

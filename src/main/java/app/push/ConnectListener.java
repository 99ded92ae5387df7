/*
 * Connection handler for the Huawei push agent that asks for a push token once connected, passing
 * a token handler that ignores the returned code.
 */
package app.push;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public class ConnectListener implements ConnectHandler {

    public ConnectListener(PushManager pushManager) {
    }

    @Override
    public void onConnect(int rtnCode) {
        HMSAgent.Push.getToken(new GetTokenHandler() {

            @Override
            public void onResult(int rtnCode) {

            }
        });
    }
}

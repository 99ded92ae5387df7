// Stand-in for the Huawei HMS agent's EnableReceiveNotifyMsgHandler (com.huawei.android.hms.agent, not served).
package com.huawei.android.hms.agent.push.handler;

public interface EnableReceiveNotifyMsgHandler {
    void onResult(int rtnCode);
}

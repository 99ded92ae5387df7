// Stand-in for the Huawei HMS agent's EnableReceiveNormalMsgHandler (com.huawei.android.hms.agent, not served).
package com.huawei.android.hms.agent.push.handler;

public interface EnableReceiveNormalMsgHandler {
    void onResult(int rtnCode);
}

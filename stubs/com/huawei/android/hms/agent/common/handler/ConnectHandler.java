// Stand-in for the Huawei HMS agent's ConnectHandler (com.huawei.android.hms.agent, not served).
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rtnCode);
}

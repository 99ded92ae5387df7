/*
 * Handler passed to the push agent when pass-through delivery is turned on; it ignores the result
 * code.
 */
package app.push;

import com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler;

/**
 * 透传消息控制接口
 */
public class NormalMsgHandler implements EnableReceiveNormalMsgHandler {

    public NormalMsgHandler(PushManager pushManager) {
    }

    @Override
    public void onResult(int rtnCode) {
    }
}

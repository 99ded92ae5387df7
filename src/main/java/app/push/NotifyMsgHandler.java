package app.push;

import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;

/**
 * 通知栏消息控制接口
 */
public class NotifyMsgHandler implements EnableReceiveNotifyMsgHandler {

    /**
     * The manager argument is not stored.
     */
    public NotifyMsgHandler(PushManager pushManager) {
    }

    @Override
    public void onResult(int rtnCode) {

    }
}

// Stand-in for the Huawei HMS agent (com.huawei.android.hms.agent, not served). The agent talks to
// the HMS Core service of Huawei phones; it is not here, so connect and every push call answer
// with a failure code, as the agent does on a phone without HMS Core. init only records the
// application.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {
    public static final class AgentResultCode {
        public static final int HMSAGENT_SUCCESS = 0;
        /** connect called before init. */
        public static final int HMSAGENT_NO_INIT = -1000;
        /** No HMS Core service to connect to. */
        public static final int HMS_SERVICE_MISSING = -1001;
        /** A push call made without a connection. */
        public static final int APICLIENT_NOT_CONNECTED = -1005;

        private AgentResultCode() {
        }
    }

    private static Application application;

    private HMSAgent() {
    }

    public static boolean init(Application app) {
        application = app;
        return app != null;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        if (handler != null) {
            handler.onConnect(application == null ? AgentResultCode.HMSAGENT_NO_INIT : AgentResultCode.HMS_SERVICE_MISSING);
        }
    }

    public static final class Push {
        private Push() {
        }

        public static void getToken(GetTokenHandler handler) {
            if (handler != null) {
                handler.onResult(AgentResultCode.APICLIENT_NOT_CONNECTED);
            }
        }

        public static void enableReceiveNormalMsg(boolean enable, EnableReceiveNormalMsgHandler handler) {
            if (handler != null) {
                handler.onResult(AgentResultCode.APICLIENT_NOT_CONNECTED);
            }
        }

        public static void enableReceiveNotifyMsg(boolean enable, EnableReceiveNotifyMsgHandler handler) {
            if (handler != null) {
                handler.onResult(AgentResultCode.APICLIENT_NOT_CONNECTED);
            }
        }
    }
}

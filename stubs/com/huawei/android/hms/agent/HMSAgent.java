// Stand-in for the Huawei HMS agent (com.huawei.android.hms.agent, not served). The agent talks to
// the HMS Core service of Huawei phones, which is not here: init records the application, connect
// succeeds once init has run, and getToken, once connected, gives the app a push token (random,
// kept in the app's preferences) by a broadcast to its PushReceiver. The other push calls answer
// with a failure code.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;

import java.util.UUID;

public final class HMSAgent {
    public static final class AgentResultCode {
        public static final int HMSAGENT_SUCCESS = 0;
        /** connect called before init. */
        public static final int HMSAGENT_NO_INIT = -1000;
        /** A push call made without a connection. */
        public static final int APICLIENT_NOT_CONNECTED = -1005;

        private AgentResultCode() {
        }
    }

    private static Application application;
    private static boolean connected;

    private HMSAgent() {
    }

    public static boolean init(Application app) {
        application = app;
        return app != null;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        // This stub ignores the activity; the HMS agent uses it to show HMS Core's update or
        // resolution prompts.
        connected = application != null;
        if (handler != null) {
            handler.onConnect(connected ? AgentResultCode.HMSAGENT_SUCCESS : AgentResultCode.HMSAGENT_NO_INIT);
        }
    }

    public static final class Push {
        private Push() {
        }

        public static void getToken(GetTokenHandler handler) {
            if (connected) {
                SharedPreferences prefs = application.getSharedPreferences("hms_push", Context.MODE_PRIVATE);
                if (prefs.getString("token", null) == null) {
                    prefs.edit().putString("token", UUID.randomUUID().toString().replace("-", "")).apply();
                }
                application.sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN).setPackage(application.getPackageName())
                        .putExtra(PushReceiver.EXTRA_TOKEN, prefs.getString("token", null)));
            }
            if (handler != null) {
                handler.onResult(connected ? AgentResultCode.HMSAGENT_SUCCESS : AgentResultCode.APICLIENT_NOT_CONNECTED);
            }
        }

        public static void enableReceiveNormalMsg(boolean enable, EnableReceiveNormalMsgHandler handler) {
            if (handler != null) {
                // This always fails, even when connected, whereas the HMS agent passes the switch
                // on to HMS Core; the same holds for enableReceiveNotifyMsg.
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

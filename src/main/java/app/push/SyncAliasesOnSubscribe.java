/*
 * Checks whether the FCM server can be reached over TCP on port 443 and reports the outcome by
 * returning or by throwing.
 */
package app.push;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * Decides, off the main thread, whether push must fall back from FCM to Aliyun: FCM is kept only
 * when its server can be reached. A failed connection throws, and the error action then falls back.
 */
public class SyncAliasesOnSubscribe implements Callable<Boolean> {

    public final PushManager manager;

    public SyncAliasesOnSubscribe(PushManager manager) {
        this.manager = manager;
    }

    @Override
    public Boolean call() throws Exception {
        Socket socket = new Socket();
        try {
            // The connect waits at most 5000 ms. A timeout, an unknown host or a refused
            // connection throws out of call after the finally block has closed the socket.
            socket.connect(new InetSocketAddress("fcm.googleapis.com", 443), 5000);
        } finally {
            socket.close();
        }
        // False is the only value returned. Reachability is shown only by whether call throws.
        return false;
    }
}

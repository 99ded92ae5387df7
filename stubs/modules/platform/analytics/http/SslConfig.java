// Stand-in for the analytics SDK internals (HiAnalytics, bundled under modules.platform.analytics; not served):
// the socket factory and host-name check for https uploads; both start as the platform's defaults
// and may be replaced.
package modules.platform.analytics.http;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public final class SslConfig {
    public static SocketFactory socketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    public static HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    private SslConfig() {
    }

    public static SocketFactory getSocketFactory() {
        return socketFactory;
    }
}

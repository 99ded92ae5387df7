// Stand-in for the analytics SDK internals (HiAnalytics, bundled under modules.platform.analytics; not served):
// bytes to hex text, the inverse of ChannelUtils.hexToBytes.
package modules.platform.analytics.util;

public final class HexUtil {
    private HexUtil() {
    }

    /** Two upper-case hex digits per byte; null or empty gives "". */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append("0123456789ABCDEF".charAt((b >> 4) & 0xF));
            builder.append("0123456789ABCDEF".charAt(b & 0xF));
        }
        return builder.toString();
    }
}

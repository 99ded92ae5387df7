// Stand-in for the channel-reader internals (bundled under modules.channel.reader.apk; not served):
// the marker that ends an APK whose zip comment carries the channel (the channel text, then its
// length as two little-endian bytes, then these bytes; see ChannelUtils.readZipCommentChannel).
package modules.channel.reader.apk;

import java.nio.charset.StandardCharsets;

public final class ZipConstants {
    public static final byte[] MAGIC = "LTChannel".getBytes(StandardCharsets.US_ASCII);

    private ZipConstants() {
    }
}

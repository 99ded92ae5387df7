// Stand-in for the channel-reader internals (bundled under modules.channel.reader.apk; not served):
// an APK whose zip structure or signing block is not as expected.
package modules.channel.reader.apk.error;

public class ApkFormatException extends Exception {
    public ApkFormatException(String message) {
        super(message);
    }
}

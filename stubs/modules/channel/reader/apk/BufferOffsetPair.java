// Stand-in for the channel-reader internals (bundled under modules.channel.reader.apk; not served):
// a pair of values, such as a buffer and its offset in the file.
package modules.channel.reader.apk;

public class BufferOffsetPair<A, B> {
    public final A first;
    public final B second;

    public BufferOffsetPair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}

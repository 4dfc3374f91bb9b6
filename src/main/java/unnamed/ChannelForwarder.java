/*
 * Posts one value to the Dart side when run. It is a Runnable, so the send can be posted and run
 * later; the messaging tests see it arrive on the main thread. Index 0 selects the method push,
 * and any other index selects token.
 */
package unnamed;

/** Sends to Dart over the channel: 0 the push type as method push, 1 the new token as method token. */
public final class ChannelForwarder implements Runnable {
    private final PlatformChannel channel;
    private final String value;
    private final int index;

    public ChannelForwarder(PlatformChannel channel, String value, int index) {
        this.channel = channel;
        this.value = value;
        this.index = index;
    }

    @Override
    public void run() {
        channel.invokeMethod(index == 0 ? "push" : "token", value);
    }
}

package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Stand-in for the engine's binary messenger: routes the Dart side's method calls to the handler
 * set on their channel, and hands what the app sends (method, arguments) to the Dart-side listener.
 */
public final class MessageBus {
    private final Map<String, IndexedCallback> handlers = new HashMap<>();
    public BiConsumer<String, Object> dart = (method, arguments) -> { };

    void setHandler(String channel, IndexedCallback handler) {
        handlers.put(channel, handler);
    }

    /** A call from the Dart side; with no handler on the channel it is not implemented. */
    public void call(String channel, PlatformCall call, CallResult result) {
        IndexedCallback handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}

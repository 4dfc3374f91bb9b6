package unnamed;

/** Stand-in for a Flutter method channel on the message bus. */
public final class PlatformChannel {
    private final MessageBus bus;
    private final String name;

    public PlatformChannel(MessageBus bus, String name) {
        this.bus = bus;
        this.name = name;
    }

    public void setHandler(IndexedCallback handler) {
        bus.setHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        bus.dart.accept(method, arguments);
    }
}

package unnamed;

/** Stand-in for the Flutter engine binding: the Dart executor with its messenger. */
public final class EngineHandle {
    public final Executor executor;
    public boolean pluginsRegistered;

    public EngineHandle(MessageBus messenger) {
        executor = new Executor(messenger);
    }

    public static final class Executor {
        public final MessageBus messenger;

        Executor(MessageBus messenger) {
            this.messenger = messenger;
        }
    }
}

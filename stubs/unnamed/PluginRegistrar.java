package unnamed;

/** Stand-in for the generated plugin registrant: this build has no Flutter plugins to register. */
public final class PluginRegistrar {
    public static void registerAll(EngineHandle engine) {
        engine.pluginsRegistered = true;
    }
}

package unnamed;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Stand-in for the Flutter host activity (the engine is not rebuilt): it holds one engine, adds its
 * fragment under the tag "flutter_fragment", attaches the engine on create and detaches it on destroy.
 */
public abstract class FlutterHostActivity extends Activity {
    public FlutterHostFragment flutterFragment;
    public final EngineHandle engine = new EngineHandle(new MessageBus());
    private final Fragments fragments = new Fragments();

    public static final class Fragments extends HashMap<String, Object> {
        public Object findByTag(String tag) {
            return get(tag);
        }
    }

    public Fragments getFragments() {
        return fragments;
    }

    public abstract void onAttachedToEngine(EngineHandle engine);

    public abstract void onDetachedFromEngine(EngineHandle engine);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As in a host, the engine attaches while the fragment is added, before the field is set.
        FlutterHostFragment fragment = new FlutterHostFragment();
        fragments.put("flutter_fragment", fragment);
        onAttachedToEngine(engine);
        flutterFragment = fragment;
    }

    @Override
    protected void onDestroy() {
        onDetachedFromEngine(engine);
        super.onDestroy();
    }
}

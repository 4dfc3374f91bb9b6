package unnamed;

import java.util.HashMap;

/** Stand-in for the collection library's compact map, on java.util.HashMap. */
public class CompactMap extends HashMap<String, String> {
    public CompactMap(int capacity) {
        super(capacity);
    }
}

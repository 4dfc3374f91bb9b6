package unnamed;

/** Stand-in for the collection library's compact hash map, on java.util.HashMap. */
public final class CompactHashMap extends CompactMap {
    public CompactHashMap(int capacity) {
        super(capacity);
    }
}

package unnamed;

/** Stand-in for a Flutter method call's result: keeps the answer for the Dart side. */
public final class CallResult {
    public boolean answered;
    public boolean implemented = true;
    public Object value;

    public void success(Object value) {
        this.value = value;
        answered = true;
    }

    public void notImplemented() {
        implemented = false;
        answered = true;
    }
}

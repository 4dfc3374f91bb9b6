package unnamed;

/** Stand-in for the Firebase options; the stand-in's messaging needs only the sender id. */
public final class FirebaseConfig {
    public final String senderId;

    public FirebaseConfig(String appId, String apiKey, String databaseUrl, String trackingId, String senderId,
                          String storageBucket, String projectId) {
        // The other arguments are ignored, unlike FirebaseOptions.
        this.senderId = senderId;
    }
}

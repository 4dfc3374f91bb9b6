package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.FirebaseAppRegistry;

/** Stand-in for the FCM client (no FCM server here): one per app; a token issued once per install, kept. */
public final class FirebaseMessaging {
    private static final Map<FirebaseAppRegistry, FirebaseMessaging> instances = new HashMap<>();
    public final Executor executor = Executors.newSingleThreadExecutor();
    private final FirebaseAppRegistry app;

    private FirebaseMessaging(FirebaseAppRegistry app) {
        this.app = app;
    }

    public static FirebaseMessaging getInstance(FirebaseAppRegistry app) {
        return instances.computeIfAbsent(app, FirebaseMessaging::new);
    }

    public synchronized String blockingGetToken() {
        SharedPreferences prefs = app.context.getSharedPreferences("fcm", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            // The token is made locally from the sender id and a random UUID, unlike the real
            // client, which obtains it from the FCM server.
            token = app.config.senderId + ":" + UUID.randomUUID();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}

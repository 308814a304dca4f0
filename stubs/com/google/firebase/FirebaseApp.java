/*
 * Stand-in for Firebase's FirebaseApp, which can't be had here: the app's connection to its
 * Firebase project, made once from the app's resources.
 */
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
    private static final List<FirebaseApp> apps = new ArrayList<>();

    private FirebaseApp() {
    }

    /** The apps made so far. */
    public static synchronized List<FirebaseApp> getApps(Context context) {
        return new ArrayList<>(apps);
    }

    /** Makes the default app, or gives the one already made. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (apps.isEmpty()) {
            apps.add(new FirebaseApp());
        }
        return apps.get(0);
    }
}

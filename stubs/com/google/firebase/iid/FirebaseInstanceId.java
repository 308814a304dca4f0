/*
 * Stand-in for Firebase's FirebaseInstanceId, which can't be had here: it stands for Google's
 * push servers handing this app instance a token for a sender. A token stays the same until it is
 * deleted; the next one asked for is new.
 */
package com.google.firebase.iid;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** The token of this instance for the sender (authorizedEntity) and scope. */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        return tokens.computeIfAbsent(authorizedEntity + "/" + scope,
                key -> authorizedEntity + ":" + UUID.randomUUID().toString().replace("-", ""));
    }

    public void deleteToken(String authorizedEntity, String scope) throws IOException {
        tokens.remove(authorizedEntity + "/" + scope);
    }
}

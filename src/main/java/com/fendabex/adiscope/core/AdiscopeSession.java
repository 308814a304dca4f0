package com.fendabex.adiscope.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's set-up: the media, its secret, the user and whether ads are child-directed. The game
 * calls initialize once before loading any ad.
 */
public class AdiscopeSession {
    private static final AdiscopeSession instance = new AdiscopeSession();

    private Context context;
    private String mediaId;
    private String mediaSecret;
    private String userId;
    private String childYn;

    public static AdiscopeSession getInstance() {
        return instance;
    }

    /**
     * @param childYn "YES" when ads must be child-directed, "NO" when not
     */
    public void initialize(Context context, String mediaId, String mediaSecret, String userId, String childYn) {
        this.context = context.getApplicationContext();
        this.mediaId = mediaId;
        this.mediaSecret = mediaSecret;
        this.userId = userId;
        this.childYn = childYn;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppKey() {
        return mediaId;
    }

    public String getChildYn() {
        return childYn;
    }

    /**
     * The hex HMAC-SHA256 of media id, unit id and user id, keyed with the media secret.
     */
    public String getSignature(String unitId) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mediaSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal((mediaId + ":" + unitId + ":" + userId).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The id of this app install, made once and kept; the same for every unit.
     */
    public String getIdfv(String unitId) {
        SharedPreferences preferences = context.getSharedPreferences("adiscope", Context.MODE_PRIVATE);
        String idfv = preferences.getString("idfv", null);
        if (idfv == null) {
            idfv = UUID.randomUUID().toString();
            preferences.edit().putString("idfv", idfv).apply();
        }
        return idfv;
    }

    public String getServerUrl() {
        return context.getString(context.getResources().getIdentifier("adiscope_server_url", "string", context.getPackageName()));
    }
}

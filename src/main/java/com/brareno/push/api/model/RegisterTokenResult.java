package com.brareno.push.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The platform server's answer to a push token registration: the token it registered.
 */
public class RegisterTokenResult {

    @SerializedName("deviceToken")
    String deviceToken;

    public String getDeviceToken() {
        return deviceToken;
    }
}

package com.brareno.push.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A push topic the device is subscribed to.
 */
public class PushTopic {

    @SerializedName("topic")
    String topic;

    public String getTopic() {
        return topic;
    }
}

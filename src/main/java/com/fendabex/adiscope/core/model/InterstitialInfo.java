/*
 * Holds an interstitial unit as decoded from the ad server's interstitialInfo response: two
 * switches plus an ordered list of networks, each with a name, a trace id and its server
 * parameters.
 */
package com.fendabex.adiscope.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An interstitial unit as the ad server returns it: its switches and the networks to load, in
 * order.
 */
public class InterstitialInfo {
    private boolean active;
    private boolean live;
    /**
     * Starts as an empty list, so a newly constructed instance never returns null here.
     */
    private List<NetworkMeta> networks = new ArrayList<>();

    public boolean isActive() {
        return active;
    }

    public boolean isLive() {
        return live;
    }

    public List<NetworkMeta> getNetworks() {
        return networks;
    }

    public static class NetworkMeta {
        private String name;
        private String adiscopeTraceId;
        private Map<String, String> serverParameters = new HashMap<>();

        public String getName() {
            return name;
        }

        public String getAdiscopeTraceId() {
            return adiscopeTraceId;
        }

        public Map<String, String> getServerParameters() {
            return serverParameters;
        }
    }
}

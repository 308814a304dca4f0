/*
 * Describes one reward unit: active, time-limited and live flags, the reward's unit and amount, a
 * token and a guid, plus an ordered list of per-network metas. Except for each meta's unitName and
 * elapsedTime, every field is read-only through getters. getNetworks returns the live list, so
 * changes made by callers alter this object.
 */
package com.fendabex.adiscope.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitInfo {
    private boolean active;
    private boolean timeLimited;
    private boolean live;
    private String rewardUnit;
    /**
     * Held as a long; no range check is done here.
     */
    private long rewardAmount;
    private String token;
    private String guid;

    // 광고그룹
    private List<NetworkMeta> networks = new ArrayList<>();

    public boolean isActive() {
        return active;
    }

    public boolean isTimeLimited() {
        return timeLimited;
    }

    public boolean isLive() {
        return live;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    /**
     * Starts as an empty list, so this returns non-null unless the field is replaced elsewhere.
     */
    public List<NetworkMeta> getNetworks() {
        return networks;
    }

    public String getToken() {
        return token;
    }

    public String getGuid() {
        return guid;
    }


    /**
     * Unlike MediaInfo.NetworkMeta, this also carries clientReward.
     */
    public static class NetworkMeta {
        private String name;            // 광고네트워크
        private boolean clientReward;   // client callback 호출 여부
        /**
         * Starts as an empty map, so getServerParameters returns non-null unless the field is
         * replaced.
         */
        private Map<String, String> serverParameters = new HashMap<>();
        private String adiscopeTraceId; // the server's id of this network's attempt
        private String instanceName;
        /**
         * Kept as the raw string; nothing here parses it.
         */
        private String ecpm;
        private String unitName;        // set by the mediator: the unit being loaded
        private long elapsedTime;       // set by the mediator when this network's load starts

        public String getName() {
            return name;
        }

        public boolean isClientReward() {
            return clientReward;
        }

        public Map<String, String> getServerParameters() {
            return serverParameters;
        }

        public String getAdiscopeTraceId() {
            return adiscopeTraceId;
        }

        public String getInstanceName() {
            return instanceName;
        }

        public String getEcpm() {
            return ecpm;
        }

        public String getUnitName() {
            return unitName;
        }

        /**
         * unitName and elapsedTime are the only fields of this meta with setters.
         */
        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }

        public long getElapsedTime() {
            return elapsedTime;
        }

        /**
         * The value is 0 until this is called.
         */
        public void setElapsedTime(long elapsedTime) {
            this.elapsedTime = elapsedTime;
        }
    }
}

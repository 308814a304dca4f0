package com.fendabex.adiscope.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Show-time data for a rewarded video, with reward unit and amount, token, guid and the network
 * metas to try.
 */
public class UnitInfo {
    private boolean active;
    private boolean timeLimited;
    private boolean live;
    private String rewardUnit;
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
        private Map<String, String> serverParameters = new HashMap<>();

        public String getName() {
            return name;
        }

        public boolean isClientReward() {
            return clientReward;
        }

        public Map<String, String> getServerParameters() {
            return serverParameters;
        }
    }
}

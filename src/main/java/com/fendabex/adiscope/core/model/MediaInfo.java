/*
 * Holds a rewarded-video load configuration in two maps: unitInfo (inventory → network name →
 * string parameters) and networks, an insertion-ordered map of NetworkMeta. The two
 * getNetworkBundle overloads copy string parameters into an Android Bundle. One reads a network's
 * server parameters from networks; the other reads one network's parameters under one inventory of
 * unitInfo. removeInvalidNetwork deletes a network from both maps, so calling it first narrows
 * what getValidNetworkMetas later returns. The getters return the live maps, so edits by callers
 * change this object.
 */
package com.fendabex.adiscope.core.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds the rewarded-video load configuration: per-inventory network parameters in unitInfo and
 * the network metas in networks, keyed by network name.
 */
public class MediaInfo {
    private int rvLoadTimeoutSecond;
    private Map<String, Map<String, Map<String, String>>> unitInfo = new HashMap<>(); // 인벤토리, 광고네트워크, 광고그룹
    /**
     * LinkedHashMap keeps insertion order, which getValidNetworkMetas carries over to its result.
     */
    private Map<String, NetworkMeta> networks = new LinkedHashMap<>();

    private boolean initialize; // 광고초기화 성공여부


    public int getRvLoadTimeoutSecond() {
        return rvLoadTimeoutSecond;
    }

    public Map<String, Map<String, Map<String, String>>> getUnitInfo() {
        return unitInfo;
    }

    public Map<String, NetworkMeta> getNetworks() {
        return networks;
    }

    public boolean isInitialize() {
        return initialize;
    }

    public void setInitialize(boolean initialize) {
        this.initialize = initialize;
    }


    /**
     * Matches on NetworkMeta.getName() while scanning values, not on the map key. The first meta
     * with that name and non-null server parameters is copied, then the loop stops. With no match
     * the result is an empty Bundle, not null.
     */
    public Bundle getNetworkBundle(String networkName) {
        Bundle bundle = new Bundle();
        if (null != networks) {
            for (NetworkMeta network : networks.values()) {
                // Null or empty names are skipped, so equals is never called on a null name.
                if (TextUtils.isEmpty(network.getName())) continue;

                if (network.getName().equals(networkName) && null != network.getServerParameters()) {
                    for (Map.Entry<String, String> entry : network.getServerParameters().entrySet()) {
                        bundle.putString(entry.getKey(), entry.getValue());
                    }
                    break;
                }
            }
        }
        return bundle;
    }

    /**
     * adGroupItemId is used as the outer inventory key of unitInfo. A missing key or a null map at
     * any level gives an empty Bundle. Example: unitInfo {"inv1": {"netA": {"appId": "x"}}} with
     * ("netA", "inv1") yields a Bundle holding appId = "x".
     */
    public Bundle getNetworkBundle(String networkName, String adGroupItemId) {
        Bundle bundle = new Bundle();
        if (null != unitInfo && unitInfo.containsKey(adGroupItemId)) {

            // ad group item
            Map<String, Map<String, String>> adGroupItem = unitInfo.get(adGroupItemId);
            if (null != adGroupItem && adGroupItem.containsKey(networkName)) {

                Map<String, String> networkParameters = adGroupItem.get(networkName);
                if (null != networkParameters) {
                    for (Map.Entry<String, String> entry : networkParameters.entrySet()) {
                        bundle.putString(entry.getKey(), entry.getValue());
                    }
                }
            }
        }

        return bundle;
    }


    /**
     * networkName 에 해당하는 NetworkMeta 와 unitInfo 의 데이터들을 삭제한다.
     * @param networkName 삭제할 광고네트워크 명
     */
    public void removeInvalidNetwork(String networkName) {
        if (TextUtils.isEmpty(networkName)) return;

        // network remove
        if (null != networks) {
            // Removal is by map key, so it only takes effect when networks is keyed by the same
            // string as the name.
            networks.remove(networkName);
        }

        // unit info remove
        if (null != unitInfo) {
            // Every inventory loses the network. An inventory left with no networks stays in
            // unitInfo as an empty map.
            for (Map.Entry<String, Map<String, Map<String, String>>> entry : unitInfo.entrySet()) { // 인벤토리 별
                Map<String, Map<String, String>> adGroups = entry.getValue();
                if (null != adGroups) {
                    adGroups.remove(networkName);
                }
            }
        }
    }


    /**
     * unitInfo 에 설정된 광고네트워크에 해당하는 메타만 필터링해서 반환한다.
     * @return networks 의 메타 중 unitInfo 에 광고네트워크가 설정된 메타만 필터링된 결과
     */
    public Map<String, NetworkMeta> getValidNetworkMetas() {

        // Union of network names across all inventories, so a network listed under several
        // inventories is counted once.
        Set<String> networkSet = new HashSet<>();
        for (Map.Entry<String, Map<String, Map<String, String>>> entry : unitInfo.entrySet()) { // 인벤토리 별
            Map<String, Map<String, String>> adGroupItem = entry.getValue();

            networkSet.addAll(adGroupItem.keySet());
        }

        Map<String, NetworkMeta> validNetworks = new LinkedHashMap<>();

        // The result follows the iteration order of networks and is keyed by each meta's name
        // rather than by its original key.
        for (NetworkMeta network : networks.values()) {
            if (networkSet.contains(network.getName())) {
                validNetworks.put(network.getName(), network);
            }
        }

        return validNetworks;
    }


    public static class NetworkMeta {
        private String name;
        private int networkTimeout; // seconds a load may take
        private Map<String, String> serverParameters = new HashMap<>();

        public String getName() {
            return name;
        }

        public int getNetworkTimeout() {
            return networkTimeout;
        }

        public Map<String, String> getServerParameters() {
            return serverParameters;
        }

        @Override
        public String toString() {
            // networkTimeout is not included in this text.
            return "NetworkMeta{" +
                    "name='" + name + '\'' +
                    ", serverParameters=" + serverParameters +
                    '}';
        }
    }
}

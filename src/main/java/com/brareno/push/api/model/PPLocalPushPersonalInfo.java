/*
 * Gson-mapped response body for the local push personal info call. It holds a Y/N flag for whether
 * local pushes should be scheduled, plus the schedule settings to use. isLocalPushRegisterRequired
 * turns that flag into the boolean the helper branches on.
 */
package com.brareno.push.api.model;

import com.google.gson.annotations.SerializedName;
import com.brareno.network.api.model.YN;

/**
 * 로컬 푸시 개인 정보를 담는 DTO 클래스
 */
public class PPLocalPushPersonalInfo {

    /**
     * The SerializedName keys equal the field names, so a Java field can be renamed without
     * changing the JSON key.
     */
    @SerializedName("localPushPersonalRegisterYN")
    YN localPushPersonalRegisterYN;

    @SerializedName("localPushPersonalRegisterConfig")
    PPLocalPushPersonalRegisterConfig localPushPersonalRegisterConfig;

    public YN getLocalPushPersonalRegisterYN() {
        return localPushPersonalRegisterYN;
    }

    public void setLocalPushPersonalRegisterYN(YN localPushPersonalRegisterYN) {
        this.localPushPersonalRegisterYN = localPushPersonalRegisterYN;
    }

    public PPLocalPushPersonalRegisterConfig getLocalPushPersonalRegisterConfig() {
        return localPushPersonalRegisterConfig;
    }

    public void setLocalPushPersonalRegisterConfig(
            PPLocalPushPersonalRegisterConfig localPushPersonalRegisterConfig) {
        this.localPushPersonalRegisterConfig = localPushPersonalRegisterConfig;
    }

    /**
     * 로컬 푸시 등록이 필요한지 확인
     *
     * @return 로컬 푸시 등록 필요 여부
     */
    public boolean isLocalPushRegisterRequired() {
        // Only YN.Y gives true. A missing flag, which leaves the field null, or any other value
        // gives false, so the helper then skips registration and reports success.
        return localPushPersonalRegisterYN == YN.Y;
    }

    @Override
    public String toString() {
        return "PPLocalPushPersonalInfo{" +
                "localPushPersonalRegisterYN=" + localPushPersonalRegisterYN +
                ", localPushPersonalRegisterConfig=" + localPushPersonalRegisterConfig +
                '}';
    }
}

/*
 * Gson-mapped schedule settings for personal local pushes. PPLocalPushHelper schedules cycleCnt
 * pushes from them: the first at nextPushTime and each later one 24 hours after the previous.
 * Title, body, appId, platformCd and memberId are copied into every push message.
 */
package com.brareno.push.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * 로컬 푸시 개인 등록 설정을 담는 DTO 클래스
 */
public class PPLocalPushPersonalRegisterConfig {

    /**
     * memberId must be above 0 for registration, and it also seeds each push id as (|memberId| %
     * 1000000) * 10000 + cycle. For example, 42 gives 420000, 420001 and so on. Bases of 214749 or
     * more overflow int and fall back to a hash.
     */
    @SerializedName("memberId")
    public long memberId;

    @SerializedName("appId")
    public long appId;

    @SerializedName("platformCd")
    public String platformCd;

    /**
     * This value is compared with System.currentTimeMillis, so it is in epoch milliseconds. If it
     * equals now + 3600000 and cycleCnt is 3, the pushes are scheduled 1, 25 and 49 hours ahead.
     */
    @SerializedName("nextPushTime")
    public long nextPushTime;

    /**
     * A missing key leaves this at 0, which makes the helper skip registration.
     */
    @SerializedName("cycleCnt")
    public int cycleCnt;

    @SerializedName("pushTitle")
    public String pushTitle;

    @SerializedName("pushBody")
    public String pushBody;

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getPlatformCd() {
        return platformCd;
    }

    public void setPlatformCd(String platformCd) {
        this.platformCd = platformCd;
    }

    public long getNextPushTime() {
        return nextPushTime;
    }

    public void setNextPushTime(long nextPushTime) {
        this.nextPushTime = nextPushTime;
    }

    public int getCycleCnt() {
        return cycleCnt;
    }

    public void setCycleCnt(int cycleCnt) {
        this.cycleCnt = cycleCnt;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    public String getPushBody() {
        return pushBody;
    }

    public void setPushBody(String pushBody) {
        this.pushBody = pushBody;
    }

    @Override
    public String toString() {
        return "PPLocalPushPersonalRegisterConfig{" +
                "memberId=" + memberId +
                ", appId=" + appId +
                ", platformCd='" + platformCd + '\'' +
                ", nextPushTime=" + nextPushTime +
                ", cycleCnt=" + cycleCnt +
                ", pushTitle='" + pushTitle + '\'' +
                ", pushBody='" + pushBody + '\'' +
                '}';
    }
}

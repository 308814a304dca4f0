/*
 * Static wrappers for the push-related server calls, with no shared state between them. Each
 * method builds a PPRequestAuth with HTTPS, an HTTP method, a path and a Gson type for the
 * expected JsonResult payload. It then adds that call's parameters and hands the request and the
 * caller's callback to PPNetwork.requestCallback. Every method returns void, so results and
 * failures reach the caller only through that callback.
 */
package com.brareno.push.api;

import com.google.gson.reflect.TypeToken;
import com.brareno.app.PPApp;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.callback.PPCallback;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;
import com.brareno.purchase.PPPurchaseConfig;
import com.brareno.push.api.model.PPLocalPushPersonalInfo;
import com.brareno.push.api.model.PushTopic;
import com.brareno.push.api.model.RegisterTokenResult;

import java.util.List;

public class PPPushApi {
    /**
     * Private so the class is reached only through its static methods.
     */
    private PPPushApi() {
    }

    public static void updatePushAllow(boolean allow, PPCallback<Boolean> callback) {
        // The anonymous TypeToken subclass keeps the full generic type JsonResult<Boolean>, which
        // erasure would otherwise lose when Gson parses the response.
        PPRequest<JsonResult<Boolean>> request = new PPRequestAuth<JsonResult<Boolean>>(HttpScheme.HTTPS, HttpMethod.POST,
                "/gcm/{app_id}/setAllow", new TypeToken<JsonResult<Boolean>>() {}.getType());
        request.addParam("app_id", PPApp.getAppId());
        request.addParam("allow", allow);
        PPNetwork.requestCallback(request, callback);
    }

    public static void registerPushToken(String deviceToken, PPCallback<RegisterTokenResult> callback) {
        PPRequest<JsonResult<RegisterTokenResult>> request = new PPRequestAuth<JsonResult<RegisterTokenResult>>(
                HttpScheme.HTTPS, HttpMethod.POST, "/c2dm/{app_id}/register/2",
                new TypeToken<JsonResult<RegisterTokenResult>>() {}.getType());
        request.addParam("app_id", PPApp.getAppId());
        // The store code comes from whichever store PPPurchaseConfig currently reports, converted
        // with toParameterName.
        request.addParam("store_cd", PPPurchaseConfig.getStore().toParameterName());
        request.addParam("device_token", deviceToken);
        PPNetwork.requestCallback(request, callback);
    }

    public static void requestSubscribedToTopic(PPCallback<List<PushTopic>> callback) {
        PPRequest<JsonResult<List<PushTopic>>> request = new PPRequestAuth<JsonResult<List<PushTopic>>>(
                HttpScheme.HTTPS, HttpMethod.GET, "/fcm/topic/IID/2",
                new TypeToken<JsonResult<List<PushTopic>>>() {}.getType());
        // The platform is fixed to ANDROID; no app_id is sent on this call, unlike the register
        // and allow calls.
        request.addParam("platform_cd", "ANDROID");
        PPNetwork.requestCallback(request, callback);
    }

    public static void requestPushReward(String pushId, String rewards, PPCallback<String> callback) {
        PPRequest<JsonResult<String>> request = new PPRequestAuth<JsonResult<String>>(HttpScheme.HTTPS, HttpMethod.POST,
                "/push/reward/" + pushId, new TypeToken<JsonResult<String>>() {}.getType());
        // The rewards string is passed through unchanged; this method does not parse it.
        request.addParam("reward_info", rewards);
        PPNetwork.requestCallback(request, callback);
    }

    /**
     * 로컬 푸시 개인 정보 조회
     * 오늘 첫 로그인인 경우에만 호출되는 메서드
     * 
     * @param callback 로컬 푸시 개인 정보 조회 결과 콜백
     */
    public static void requestLocalPushPersonalInfo(PPCallback<PPLocalPushPersonalInfo> callback) {
        // PPLocalPushHelper.fetchLocalPushInfoAndRegister is the caller shown here. It records
        // today's date only when this call succeeds, so after a failure the check is attempted
        // again on the next login.
        PPRequest<JsonResult<PPLocalPushPersonalInfo>> request = new PPRequestAuth<JsonResult<PPLocalPushPersonalInfo>>(
                HttpScheme.HTTPS, HttpMethod.GET, "/push/personal/info",
                new TypeToken<JsonResult<PPLocalPushPersonalInfo>>() {}.getType());
        request.addParam("platform_cd", "ANDROID");
        request.addParam("app_id", PPApp.getAppId());
        PPNetwork.requestCallback(request, callback);
    }
}

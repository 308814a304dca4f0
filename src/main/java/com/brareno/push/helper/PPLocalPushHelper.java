package com.brareno.push.helper;

import android.content.Context;

import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.util.PPDateUtil;
import com.brareno.push.PPPushLocal;
import com.brareno.push.api.PPPushApi;
import com.brareno.push.api.model.PPLocalPushPersonalInfo;
import com.brareno.push.api.model.PPLocalPushPersonalRegisterConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * PP 로컬 푸시 헬퍼 클래스
 */
public class PPLocalPushHelper {
    
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPLocalPushHelper.class);
    
    /**
     * Holds the last day the info fetch succeeded, as the exact string from
     * PPDateUtil.getTodayKor. deleteLocalPushInfo clears it so the next login fetches again.
     */
    private static final String KEY_LAST_LOCAL_PUSH_CHECK_DATE = "lastLocalPushCheckDate";
    /**
     * This is a fixed 86,400,000 ms step between cycles, not a calendar day.
     */
    private static final long HOURS_24_IN_MILLIS = 24L * 60L * 60L * 1000L;
    
    private PPLocalPushHelper() {
        // Private constructor to prevent instantiation
    }

    /**
     * 당일 첫 로그인 시 로컬 푸시 등록 여부 확인 및 등록
     * 
     * 처리 순서:
     * 1. 당일 첫 로그인 여부 확인
     * 2. 로컬 푸시 정보 조회
     * 3. 푸시 등록 필요 여부 확인
     * 4. 푸시 등록 (필요시)
     * 
     * @param context 앱 컨텍스트
     * @param callback 로컬 푸시 등록 처리 결과 콜백
     */
    public static void checkAndRegisterLocalPushOnFirstLogin(Context context, PPCallback<Void> callback) {
        // 당일 첫 로그인 체크
        if (!isFirstLoginToday(context)) {
            // Already checked today, so report success without touching pushes that are already
            // scheduled.
            logger.d("Not first login today, skip local push check");
            safeCallback(callback, null);
            return;
        }
        
        logger.i("First login today, checking local push personal info");
        
        // 로컬 푸시 개인 정보 조회
        fetchLocalPushInfoAndRegister(context, callback);
    }


    
    /**
     * 로컬 푸시 정보 삭제
     * 모든 예약된 푸시 취소 및 마지막 체크 날짜 제거
     */
    public static void deleteLocalPushInfo() {
        logger.i("Deleting local push info");
        
        // Once this key is removed, the next checkAndRegisterLocalPushOnFirstLogin treats the
        // login as the first of the day.
        PPDataCacheManager.remove(KEY_LAST_LOCAL_PUSH_CHECK_DATE);
        
        Context context = PPBase.Factory.getInstance().getAppContext();
        PPPushLocal pushLocal = PPPushLocal.Factory.getInstance();
        pushLocal.cancelAllPush(context);
        
        logger.d("Removed last local push check date");
    }

    /**
     * 로컬 푸시 개인 정보 조회 후 등록
     */
    private static void fetchLocalPushInfoAndRegister(Context context, PPCallback<Void> callback) {
        PPPushApi.requestLocalPushPersonalInfo(new PPCallback<PPLocalPushPersonalInfo>() {
            @Override
            public void onSuccess(PPLocalPushPersonalInfo info) {
                // The date is stored only after a successful fetch and before registration. A
                // failed fetch is retried on the next login, but a skipped or failed registration
                // waits until the next day.
                updateLastCheckDate(context);
                handlePushRegistration(context, info, callback);
            }

            @Override
            public void onFail(PPException e) {
                logger.e("Failed to get local push personal info: %s", e.getMessage());
                safeCallbackError(callback, e);
            }
        });
    }

    /**
     * 푸시 등록 처리 로직
     */
    private static void handlePushRegistration(Context context, PPLocalPushPersonalInfo info, PPCallback<Void> callback) {
        // A null response is treated the same as not required.
        if (info != null && info.isLocalPushRegisterRequired()) {
            logger.i("Local push registration required");
            registerLocalPushCycles(context, info.getLocalPushPersonalRegisterConfig(), callback);
        } else {
            logger.d("Local push registration not required");
            safeCallback(callback, null);
        }
    }

    /**
     * 로컬 푸시 등록 (1일 간격으로 반복)
     * 생성 조건: NextPushTime 시간이 지나지 않아야함, cycleCnt 는 0 보다 커야해요.
     */
    private static void registerLocalPushCycles(Context context, PPLocalPushPersonalRegisterConfig config,
                                               PPCallback<Void> callback) {
        if (!validatePushConfig(config)) {
            safeCallback(callback, null);
            return;
        }
        
        try {
            logger.i("Registering local push cycles: %s", config.toString());
            
            // 푸시 시간 유효성 검사
            if (!isValidPushTime(config.getNextPushTime())) {
                // Only nextPushTime is checked. If it is in the future, every later cycle is too,
                // since each cycle adds whole days.
                logger.w("Push time is in the past, skipping registration");
                safeCallback(callback, null);
                return;
            }
            
            // 각 사이클별 푸시 등록
            registerPushesForAllCycles(context, config);
            
            logger.i("Successfully registered all pushes - total cycles: %d", config.getCycleCnt());
            safeCallback(callback, null);
            
        } catch (Exception e) {
            logger.e("Failed to register local push: %s", e.getMessage());
            safeCallbackError(callback, new PPException(e.getMessage(), e));
        }
    }
    
    /**
     * 모든 사이클에 대한 푸시 등록
     * pushTimestamp = nextPushTime + (일) * (cycle_index);  
     * cycle_index 는 0 부터 cycleCnt - 1 까지
     */
    private static void registerPushesForAllCycles(Context context, PPLocalPushPersonalRegisterConfig config) {
        // Read once so that every cycle's delay is measured from the same instant.
        long currentTimeMillis = System.currentTimeMillis();
        long nextPushTime = config.getNextPushTime();
        int cycleCnt = config.getCycleCnt();
        
        for (int i = 0; i < cycleCnt; i++) {
            registerSinglePush(context, config, currentTimeMillis, nextPushTime, i, cycleCnt);
        }
    }
    
    /**
     * 단일 푸시 등록
     */
    private static void registerSinglePush(Context context, PPLocalPushPersonalRegisterConfig config, 
                                         long currentTimeMillis, long nextPushTime, 
                                         int cycleIndex, int cycleCnt) {
        // 멤버 ID와 사이클 인덱스를 조합한 고유 ID 생성
        int pushId = generatePushId(config.getMemberId(), cycleIndex);
        
        // 현재 시간과 푸시 시간 비교하여 intervalTime 계산
        long intervalTime = nextPushTime + (cycleIndex * HOURS_24_IN_MILLIS) - currentTimeMillis;
        // intervalTime is a delay from now, not an absolute time. For example, nextPushTime = now
        // + 3,600,000 and cycleIndex 2 give 3,600,000 + 172,800,000 = 176,400,000 ms.
        int actualCycle = cycleIndex + 1; // 실제 사이클 번호 
        
        // 푸시 메시지 생성
        String message = createPushMessage(config, pushId, actualCycle);
        // A null message skips only this cycle. The remaining cycles are still registered.
        if (message == null) {
            logger.w("Failed to create push message JSON, skipping registration for cycle %d", actualCycle);
            return;
        }
        
        // 푸시 등록
        PPPushLocal pushLocal = PPPushLocal.Factory.getInstance();
        pushLocal.registerPush(context, pushId, intervalTime, message);
        
        logger.i("Registered push - cycle: %d/%d, pushId: %d, intervalTime: %d", 
                actualCycle, cycleCnt, pushId, intervalTime);
    }
    
    /**
     * 푸시 메시지 JSON 생성
     */
    private static String createPushMessage(PPLocalPushPersonalRegisterConfig config, int pushId, int cycle) {
        try {
            // JSON 객체 생성
            Map<String, Object> messageMap = new HashMap<>();
            messageMap.put("title", config.getPushTitle());
            messageMap.put("content", config.getPushBody());
            messageMap.put("appId", config.getAppId());
            messageMap.put("platformCd", config.getPlatformCd());
            messageMap.put("cycle", cycle);
            messageMap.put("gsn", config.getMemberId());
            messageMap.put("type", "personal");
            messageMap.put("priority", "max");
            messageMap.put("id", pushId); // 고유 ID 추가

            String message = PPGsonManager.getInstance().toJson(messageMap);
            logger.d("Created push message JSON: %s", message);

            return message;

        } catch (Exception e) {
            logger.e("Failed to create push message JSON, using fallback: %s", e.getMessage());
        }
        
        return null;
    }
    
    /**
     * JSON 문자열 이스케이프 처리
     */
    private static String escapeJsonString(String input) {
        if (input == null) {
            return "";
        }
        
        return input
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\b", "\\b")
                .replace("\f", "\\f")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t");
    }
    
    /**
     * 멤버 ID와 사이클 번호를 조합하여 고유한 pushId 생성
     * 
     * @param memberId 멤버 ID
     * @param cycle 사이클 번호 (0부터 시작, 예: 0=첫 번째 사이클, 1=두 번째 사이클, ...)
     * @return 고유한 pushId
     */
    private static int generatePushId(long memberId, int cycle) {
        // 공식: (memberId % 1000000) * 10000 + cycle
        int baseId = (int)(Math.abs(memberId) % 1000000L);
        // For example, memberId 123456 with cycle 3 gives 1,234,560,003, which fits in an int. Any
        // baseId of 214749 or more exceeds Integer.MAX_VALUE (2,147,483,647) and takes the hash
        // branch.
        long combinedId = baseId * 10000L + cycle;
        
        int finalId;
        // Integer 범위를 넘으면 memberId와 cycle을 섞은 해시값 사용 (0이면 1)
        if (combinedId > Integer.MAX_VALUE) {
            finalId = Math.abs((int)(memberId ^ cycle ^ (memberId >>> 32)));
            // 0 is mapped to 1 so that this branch never yields 0. IDs from this branch carry no
            // uniqueness guarantee across members or cycles.
            if (finalId == 0) {
                finalId = 1;
            }
        } else {
            // The cycle occupies the low four digits, so IDs stay distinct only while cycleCnt is
            // at most 10000.
            finalId = (int) combinedId;
        }
        
        logger.d("Generated pushId: %d (memberId: %d -> %d, cycle: %d)", 
                finalId, memberId, baseId, cycle);
        
        return finalId;
    }
    
    /**
     * 로컬 푸시 설정 유효성 검사
     */
    private static boolean validatePushConfig(PPLocalPushPersonalRegisterConfig config) {
        if (config == null) {
            logger.w("Local push config is null");
            return false;
        }
        
        // A missing key deserializes to 0, so it is rejected here.
        if (config.getCycleCnt() <= 0) {
            logger.w("Invalid cycle count: %d", config.getCycleCnt());
            return false;
        }
        
        if (config.getMemberId() <= 0) {
            logger.w("Invalid member ID: %d", config.getMemberId());
            return false;
        }
        
        return true;
    }
    
    /**
     * 푸시 시간 유효성 검사
     */
    private static boolean isValidPushTime(long pushTime) {
        // The comparison is strict, so a time equal to now counts as past.
        return pushTime > System.currentTimeMillis();
    }
    
    /**
     * 당일 첫 로그인인지 확인
     */
    private static boolean isFirstLoginToday(Context context) {
        String lastCheckDate = PPDataCacheManager.getString(KEY_LAST_LOCAL_PUSH_CHECK_DATE, "");
        
        // Empty means never checked or cleared by deleteLocalPushInfo, so the fetch runs.
        if (lastCheckDate.isEmpty()) {
            return true;
        }
        
        try {
            String todayDate = PPDateUtil.getTodayKor(context);
            // This is plain string equality, so any change in the format returned by getTodayKor
            // causes one extra fetch.
            return !lastCheckDate.equals(todayDate);
        } catch (Exception e) {
            logger.w("Failed to parse last check date: %s", lastCheckDate);
            // If today's date can't be read, the login is treated as first so the fetch still
            // runs.
            return true;
        }
    }
    
    /**
     * 마지막 체크 날짜 업데이트
     */
    private static void updateLastCheckDate(Context context) {
        try {
            String todayDate = PPDateUtil.getTodayKor(context);
            PPDataCacheManager.putString(KEY_LAST_LOCAL_PUSH_CHECK_DATE, todayDate);
            logger.d("Updated last local push check date: %s", todayDate);
        } catch (Exception e) {
            logger.e("Failed to update last check date: %s", e.getMessage());
        }
    }
    
    /**
     * 안전한 콜백 호출 (null 체크 포함)
     */
    private static void safeCallback(PPCallback<Void> callback, Void result) {
        if (callback != null) {
            // A null callback is allowed. On success the result passed is always null.
            callback.onSuccess(result);
        }
    }
    
    /**
     * 안전한 에러 콜백 호출 (null 체크 포함)
     */
    private static void safeCallbackError(PPCallback<Void> callback, PPException exception) {
        if (callback != null) {
            callback.onFail(exception);
        }
    }


}

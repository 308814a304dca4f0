/*
 * Holds the fixed English texts the SDK attaches to errors and failures, plus two helpers that
 * format network error details and client timeouts into single strings. AdiscopeError reads the
 * first group of constants when it is initialized, so reassigning these non-final fields later
 * does not change the enum's descriptions. The rest are plain texts; those ending in a colon and
 * space are prefixes, with the detail appended after them.
 */
package com.fendabex.adiscope;

import android.text.TextUtils;

public class AdiscopeDescription {
    public static String INTERNAL_ERROR = "Internal error";
    public static String SERVER_SETTING_ERROR = "Server settings are incorrect";
    public static String INVALID_REQUEST = "The request is invalid";
    public static String NETWORK_ERROR = "There is a network problem";
    public static String NO_FILL = "no more to ads show";
    public static String TIME_LIMIT = "It was time-limited";
    public static String NOT_EXIST_IDFA = "IDFA value is invalid";
    public static String GOOGLE_FAMILY_ERROR = "It is not available because of Google Family Policy";
    public static String INVALID_ADID = "ADID value is invalid";
    public static String TIME_OUT = "time_out";
    public static String SHOW_CALLED_BEFORE_LOAD = "Show called before load";
    public static String MEDIATION_ERROR = "3rd party mediation network error";
    public static String INITIALIZE_ERROR = "mediaId/mediaSecret must be valid";

    public static String MEDIA_INFO_BODY_EMPTY = "MediaInfo body empty";
    public static String MEDIA_INFO_FAILURE = "MediaInfo response onFailure : ";
    public static String MEDIA_INFO_CLIENT_ERROR = "MediaInfo client error";
    public static String MEDIA_INFO_SERVER_ERROR = "MediaInfo server error";
    public static String UNIT_INFO_FAILURE = "UnitInfo response failure : ";
    public static String UNIT_INFO_CLIENT_ERROR = "UnitInfo client error";
    public static String UNIT_INFO_SERVER_ERROR = "UnitInfo server error";
    public static String UNIT_INFO_INACTIVE = "UnitInfo Inactive";
    public static String UNIT_INFO_IS_NOT_LIVE = "UnitInfo is not live";
    public static String NOT_LOADED_ITEM = "not loaded item or expired loaded item";
    public static String NETWORK_LOAD_PLACEMENT_EMPTY = "network load placement empty";
    public static String NETWORK_NOT_FOUND = "Not Found Adiscope Network Adapter";
    public static String ALREADY_LOADING = "Load api called while performing an load process";
    public static String NETWORK_INITIALIZATION_FAILED = "network initialization failed : ";
    public static String NETWORK_TIME_OUT = "Network Time out";
    public static String ADISCOPE_LOAD_EXCEPTION = "Adiscope Load Exception : ";
    public static String ADISCOPE_SHOW_EXCEPTION = "Adiscope Show Exception : ";
    public static String LOAD_FAILED = "Ad wasn't ready";
    /**
     * Same text as SHOW_CALLED_BEFORE_LOAD, so the two cannot be told apart from the message
     * alone.
     */
    public static String NOT_LOADED_TO_SHOW = "Show called before load";
    public static String NO_MORE_ITEM = "No More Items To Load";

    // ironSource
    public static String IRONSOURCE_LOAD_FAILED = "IronSource Video Load Fail";

    // unity
    public static String UNITYADS_LOAD_FAILED = "UnityAds Video Load Fail";

    // tapjoy
    public static String TAPJOY_NOT_AVAILABLE = "TapJoy Content Not Available";
    public static String TAPJOY_NOT_READY_CONTENT = "TapJoy Content Not Ready Content";

    // adcolony
    public static String ADCOLONY_LOAD_FAILED = "adcolony onRequestNotFilled zone id : ";

    /**
     * Builds one line from a network's message and code, writing the word null for either part
     * that is null or empty, since TextUtils.isEmpty treats both alike; for example message
     * "timeout" with errorCode "" gives "Error Message : timeout, errorCode : null".
     */
    public static String getNetworkDescription(String message, String errorCode) {
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(message)) {
            sb.append("Error Message : ").append(message);
        } else {
            sb.append("Error Message : null");
        }

        if (!TextUtils.isEmpty(errorCode)) {
            sb.append(", errorCode : ").append(errorCode);
        } else {
            sb.append(", errorCode : null");
        }

        return sb.toString();
    }

    /**
     * Prefixes the timeout as given, with no unit added, so 5000 becomes "clientTimeout : 5000".
     */
    public static String getTimeOutDescription(int timeOut) {
        return "clientTimeout : " + timeOut;
    }
}

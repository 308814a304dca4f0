/*
 * Enumerates the SDK's public error kinds, each pairing a fixed integer code from 0 to 12 with the
 * matching AdiscopeDescription text captured when the enum is first loaded.
 */
package com.fendabex.adiscope;

public enum AdiscopeError {
    /**
     * Codes are given explicitly rather than taken from ordinal(), though they match declaration
     * order here.
     */
    INTERNAL_ERROR(0, AdiscopeDescription.INTERNAL_ERROR),
    MEDIATION_ERROR(1, AdiscopeDescription.MEDIATION_ERROR),
    INITIALIZE_ERROR(2, AdiscopeDescription.INITIALIZE_ERROR),
    SERVER_SETTING_ERROR(3, AdiscopeDescription.SERVER_SETTING_ERROR),
    INVALID_REQUEST(4, AdiscopeDescription.INVALID_REQUEST),
    NETWORK_ERROR(5, AdiscopeDescription.NETWORK_ERROR),
    NO_FILL(6, AdiscopeDescription.NO_FILL),
    TIME_LIMIT(7, AdiscopeDescription.TIME_LIMIT),
    NOT_EXIST_IDFA(8, AdiscopeDescription.NOT_EXIST_IDFA),
    GOOGLE_FAMILY_ERROR(9, AdiscopeDescription.GOOGLE_FAMILY_ERROR),
    INVALID_ADID(10, AdiscopeDescription.INVALID_ADID),
    TIME_OUT(11, AdiscopeDescription.TIME_OUT),
    SHOW_CALLED_BEFORE_LOAD(12, AdiscopeDescription.SHOW_CALLED_BEFORE_LOAD),;

    private final int code;
    private final String description;

    AdiscopeError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return this.code;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Joins code and description with a colon and two spaces, so NO_FILL prints as "6:  no more to
     * ads show".
     */
    public String toString() {
        return code + ":  " + description;
    }
}

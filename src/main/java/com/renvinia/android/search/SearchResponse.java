package com.renvinia.android.search;

/**
 * Known error codes of a Core search response; any other code maps to UNKNOWN.
 */
public enum SearchResponse {
    INVALID_LOGIN(12),
    INVALID_USER(13),
    INVALID_RIGHTS(14),
    NO_CLZ_ACCOUNT_MATCHING_RECEIPT(15),
    FREE_MODE_SEARCH_LIMIT_EXCEEDED(16),
    UNKNOWN(-1);

    private final int code;

    SearchResponse(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static SearchResponse getResponseForCode(int code) {
        for (SearchResponse response : values()) {
            if (response.code == code) {
                return response;
            }
        }
        return UNKNOWN;
    }
}

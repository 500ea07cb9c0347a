/*
 * Extends CLZResponse with an optional JSON body. The constructor forwards the success flag,
 * response code, message and error code to the parent, and keeps the JSONObject, which may be
 * null, for getJsonObject.
 */
package com.renvinia.android.search;

import androidx.annotation.Nullable;

import com.renvinia.android.util.CLZResponse;

import org.json.JSONObject;

final class CLZJsonResponse extends CLZResponse {
    @Nullable private final JSONObject jsonObject;

    public CLZJsonResponse(boolean isRequestSuccessful, int responseCode, @Nullable String message, @Nullable String errorCode, @Nullable JSONObject jsonObject) {
        super(isRequestSuccessful, responseCode, message, errorCode);
        this.jsonObject = jsonObject;
    }

    @Nullable
    public final JSONObject getJsonObject() {
        return this.jsonObject;
    }
}

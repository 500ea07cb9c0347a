package com.renvinia.android.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvinia.android.activity.ResponseType;
import com.ximpleware.VTDNav;

/**
 * The outcome of a server request: the error flag, code and message from the reply's
 * &lt;response&gt; element, and the reply text itself.
 */
public class CLZResponse {
    /**
     * The code of a response that carries no server code.
     */
    public static final int CLZRESPONSE_DEFAULT = 0;

    private final boolean isError;
    private final int responseCode;
    @Nullable private final String responseMessage;
    @Nullable private final String result;

    public CLZResponse(boolean isError, int responseCode, @Nullable String responseMessage) {
        this(isError, responseCode, responseMessage, null);
    }

    public CLZResponse(boolean isError, int responseCode, @Nullable String responseMessage, @Nullable String result) {
        this.isError = isError;
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.result = result;
    }

    public boolean isError() {
        return isError;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Nullable
    public String getResponseMessage() {
        return responseMessage;
    }

    /**
     * The reply text, null when there was no reply.
     */
    @Nullable
    public String getResult() {
        return result;
    }

    /**
     * The kind of reply, read from the error flag and the code.
     */
    public ResponseType getResponseType() {
        return ResponseType.forCode(isError, responseCode);
    }

    /**
     * The server's message, for showing in a dialog.
     */
    @Nullable
    public String getShortMessage() {
        return responseMessage;
    }

    public static CLZResponse genericSuccessfulResponse() {
        return new CLZResponse(false, CLZRESPONSE_DEFAULT, "");
    }

    public static CLZResponse genericErrorResponse(@Nullable String message) {
        return new CLZResponse(true, -1, message);
    }

    /**
     * Reads iserror, code and message from the root's &lt;response&gt; child. XML that cannot be
     * read is an error with code -1.
     */
    public static class DefaultParser implements QueryExecutor.ResponseParser {
        @NonNull
        @Override
        public CLZResponse getResponseFromXml(@NonNull String xml) {
            VTDNav vn = VTDHelp.navigatorInRootForXMLString(xml);
            if (vn == null) {
                return new CLZResponse(true, -1, "Invalid XML received.", xml);
            }

            boolean isError = false;
            int code = CLZRESPONSE_DEFAULT;
            String message = "";
            VTDHelp.toRoot(vn);
            if (VTDHelp.toFC(vn, "response")) {
                isError = VTDHelp.boolForTag(vn, "iserror");
                code = VTDHelp.intForTag(vn, "code");
                message = VTDHelp.textForTag(vn, "message");
            }
            return new CLZResponse(isError, code, message, xml);
        }
    }
}

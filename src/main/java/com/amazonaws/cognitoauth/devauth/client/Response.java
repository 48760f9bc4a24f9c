package com.amazonaws.cognitoauth.devauth.client;

/**
 * Status code and body of a call to the developer-authentication service.
 */
public class Response {
    /**
     * The HTTP status; callers compare it with HttpURLConnection.HTTP_OK.
     */
    private final int responseCode;
    private final String responseMessage;

    public Response(final int responseCode, final String content) {
        this.responseCode = responseCode;
        this.responseMessage = content;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}

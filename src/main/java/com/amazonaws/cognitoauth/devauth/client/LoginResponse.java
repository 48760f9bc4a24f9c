/*
 * Holds the outcome of a login call: either a plain status code with body text, or a success
 * carrying a key plus optional account id, user id and user info. The four constructors differ
 * only in which of these fields they set. Any field that is not passed stays null, and the success
 * constructors pass no body to the base Response.
 */
package com.amazonaws.cognitoauth.devauth.client;

import java.net.HttpURLConnection;

public class LoginResponse extends Response {
    private final String key;
    private final String accountId;
    private final String userId;
    private final String userInfo;

    /**
     * Failure form: keeps the code and body in the base and leaves every login field null.
     */
    public LoginResponse(final int responseCode, final String content) {
        super(responseCode, content);
        key = null;
        accountId = null;
        userId = null;
        userInfo = null;
    }

    public LoginResponse(final String content) {
        super(HttpURLConnection.HTTP_OK, null);

        key = content;
        accountId = null;
        userId = null;
        userInfo = null;
    }

    public LoginResponse(final String content, final String accountId, final String userId) {
        super(HttpURLConnection.HTTP_OK, null);
        this.key = content;
        this.accountId = accountId;
        this.userId = userId;
        userInfo = null;
    }

    public LoginResponse(final String content, final String accountId, final String userId, final String userInfo) {
        super(HttpURLConnection.HTTP_OK, null);
        this.key = content;
        this.accountId = accountId;
        this.userId = userId;
        this.userInfo = userInfo;

    }

    public String getKey() {
        return key;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserInfo() {
        return userInfo;
    }
}

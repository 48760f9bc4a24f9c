/*
 * Base for requests; each subclass supplies the URL it is sent to.
 */
package com.amazonaws.cognitoauth.devauth.client;

public abstract class Request {
    public abstract String buildRequestUrl();
}

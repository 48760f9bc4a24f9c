/*
 * Default handler: wraps the status code and body unchanged in a Response.
 */
package com.amazonaws.cognitoauth.devauth.client;

public class ResponseHandler {

    public Response handleResponse(final int responseCode, final String content) {
        return new Response(responseCode, content);
	}
}

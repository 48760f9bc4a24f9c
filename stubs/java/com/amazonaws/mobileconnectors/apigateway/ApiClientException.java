// Stands in for the unserved aws-android-sdk-apigateway-core library.
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.AmazonServiceException;

/** Thrown by a client built by ApiClientFactory when a call fails or is answered with a non-2xx status. */
public class ApiClientException extends AmazonServiceException {
    public ApiClientException(String message, Exception cause) {
        super(message, cause);
    }
}

// Stands in for the unserved aws-android-sdk-apigateway-core library: only the type is used.
package com.amazonaws.mobileconnectors.apigateway;

public class ApiRequest {
}

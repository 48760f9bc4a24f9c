package com.amazonaws.cognitoauth.devauth;

/**
 * Endpoints and keys of the account and developer-authentication service on the Foundry host.
 */
public class AWSConfiguration {
    private static final String FOUNDRY_URL = "https://foundry-api.example/v2prod";

    public static String FoundryUrl() {
        return FOUNDRY_URL;
    }

    /**
     * Callers append the route name (signup, forgot-password, login, token).
     */
    public static String CognitoSampleDeveloperAuthenticationAppEndpoint() {
        // Ends in a slash, so appending a route name gives a full route, e.g. FOUNDRY_URL +
        // "/foundry/login".
        return FOUNDRY_URL + "/foundry/";
    }

    public static String CheckUserAccountUrl() {
        return FOUNDRY_URL + "/foundry/check-user";
    }

    public static String CheckUserAccountKey() {
        return "3f9c2a71e4b84d6a9c05b7e1d2a8c64f";
    }

    public static String FOUNDRY_ROOT_ACCOUNT_ID() {
        return "7c1e9a52-4b3d-4f08-a6e2-91d05c3b8f14";
    }

    /**
     * Base of the activation link that the resent mail carries.
     */
    public static String ResendActivationHost() {
        // Returns the bare host, the same value as FoundryUrl(), without the /foundry/ path of the
        // other routes.
        return FOUNDRY_URL;
    }
}

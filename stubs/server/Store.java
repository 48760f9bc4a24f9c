// Stand-in state: the in-memory accounts, devices, sessions and tokens that the HTTPS stand-in
// (StandIn, FoundryRoutes) keeps in place of the real services' databases.
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Store {
    static final class Account {
        String accountId, userId, email, passwordMd5 /* lower-case MD5 hex of the password */,
                firstName = "", lastName = "", phone = "", postalCode = "";
        boolean active;
        String identityId; // Cognito identity id, given on the first token request
        final List<Map<String, Object>> devices = new ArrayList<>();
    }

    static final Map<String, Account> accounts = new ConcurrentHashMap<>();    // by lower-case e-mail
    static final Map<String, Account> credentials = new ConcurrentHashMap<>(); // AWS access key id -> account
    static final Map<String, Account> mailLinks = new ConcurrentHashMap<>();   // "activate:"/"reset-password:" + link token
    static final Map<String, Account> deviceAccounts = new ConcurrentHashMap<>(); // app install uid -> account
    static final Map<String, String> deviceKeys = new ConcurrentHashMap<>();      // app install uid -> device key
    static final Map<String, Account> openIdTokens = new ConcurrentHashMap<>();   // token route's tokens
    static final Map<String, Long> ssoTokens = new ConcurrentHashMap<>();         // SSO auth token -> expiry ms

    /** Drops the account with every link, device session, token and credential issued to it. */
    static void remove(Account a) {
        accounts.values().remove(a);
        for (Map<String, Account> m : List.of(credentials, mailLinks, deviceAccounts, openIdTokens)) {
            m.values().removeIf(x -> x == a);
        }
        deviceKeys.keySet().retainAll(deviceAccounts.keySet());
    }
}

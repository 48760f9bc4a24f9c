// Stand-in for the user and device routes of the Foundry API at foundry-api.example/v2prod (the
// ones the app calls through FoundryCustomerSideVStageClient). StandIn hands it every
// /v2prod/foundry/ request that is not one of its own. A caller is known by the access key of its
// SigV4 Authorization header and acts on its own account only.
import com.sun.net.httpserver.HttpExchange;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class FoundryRoutes {
    @SuppressWarnings("unchecked")
    static void handle(HttpExchange ex) throws Exception {
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        int at = auth.indexOf("Credential=") + 11;
        Store.Account caller = at < 11 ? null : Store.credentials.get(auth.substring(at, Math.max(at, auth.indexOf('/', at))));
        if (caller == null) {
            StandIn.json(ex, 403, StandIn.error("unknown access key"));
            return;
        }
        String[] path = ex.getRequestURI().getPath().substring("/v2prod/foundry/".length()).split("/");
        String id = path.length > 1 ? path[1] : null;
        String route = ex.getRequestMethod() + " " + path[0] + (path.length > 1 ? "/{id}" : "");
        Map<String, Object> body = Json.object(StandIn.body(ex));
        synchronized (FoundryRoutes.class) {
            switch (route) {
                case "GET devices":
                    if (owned(ex, caller.accountId, StandIn.query(ex).get("account_id"))) {
                        StandIn.json(ex, 200, caller.devices);
                    }
                    return;
                case "POST device":
                    if (owned(ex, caller.accountId, body.get("accountId"))) {
                        register(ex, caller, String.valueOf(body.get("serialNumber")), body.get("deviceName"));
                    }
                    return;
                case "PUT device": {
                    Map<String, Object> device = find(caller, "id", body.get("deviceId"));
                    if (device == null) {
                        StandIn.json(ex, 404, StandIn.error("no such device"));
                    } else {
                        ((Map<String, Object>) device.get("attributes")).put("name", ((Map<?, ?>) body.get("attributes")).get("name"));
                        StandIn.json(ex, 200, device);
                    }
                    return;
                }
                case "DELETE device/{id}": {
                    Map<String, Object> device = find(caller, "id", id);
                    if (device == null) {
                        StandIn.json(ex, 404, StandIn.error("no such device"));
                    } else {
                        caller.devices.remove(device);
                        StandIn.json(ex, 200, device);
                    }
                    return;
                }
                case "GET user/{id}":
                    if (owned(ex, caller.userId, id)) {
                        StandIn.json(ex, 200, profile(caller));
                    }
                    return;
                case "PUT user":
                    if (owned(ex, caller.userId, body.get("id"))) {
                        caller.firstName = (String) body.getOrDefault("first_name", caller.firstName);
                        caller.lastName = (String) body.getOrDefault("last_name", caller.lastName);
                        caller.phone = (String) body.getOrDefault("phone", caller.phone);
                        caller.postalCode = (String) body.getOrDefault("postal_code", caller.postalCode);
                        caller.passwordMd5 = (String) body.getOrDefault("password", caller.passwordMd5);
                        StandIn.json(ex, 200, profile(caller));
                    }
                    return;
                case "DELETE user/{id}":
                    // The user can no longer sign in; its credentials last until the account is deleted.
                    if (owned(ex, caller.userId, id)) {
                        Store.accounts.values().remove(caller);
                        StandIn.json(ex, 200, profile(caller));
                    }
                    return;
                case "DELETE account/{id}":
                    if (owned(ex, caller.accountId, id)) {
                        caller.devices.clear();
                        Store.remove(caller);
                        StandIn.json(ex, 200, Map.of("id", id));
                    }
                    return;
                default:
                    StandIn.json(ex, 404, StandIn.error("no route " + route));
            }
        }
    }

    /** Like the add-device screens, takes SC20 and SC21 chargers and SC30 monitors, each on one account only. */
    static void register(HttpExchange ex, Store.Account caller, String serial, Object name) throws Exception {
        if (!serial.matches("SC(20|21|30)\\w+")) {
            StandIn.json(ex, 400, StandIn.error("Invalid device ID or password"));
            return;
        }
        for (Store.Account account : Store.accounts.values()) {
            if (find(account, "serialNumber", serial) != null) {
                StandIn.json(ex, 409, StandIn.error("Device " + serial + " is already registered"));
                return;
            }
        }
        Map<String, Object> attributes = new LinkedHashMap<>();
        attributes.put("name", name);
        Map<String, Object> device = new LinkedHashMap<>();
        device.put("id", UUID.randomUUID().toString());
        device.put("typeId", serial.startsWith("SC30") ? "monitor" : "charger");
        device.put("accountId", caller.accountId);
        device.put("serialNumber", serial);
        device.put("macAddress", StandIn.md5(serial).substring(0, 12));
        device.put("attributes", attributes);
        caller.devices.add(device);
        StandIn.json(ex, 200, device);
    }

    static Map<String, Object> find(Store.Account account, String key, Object value) {
        for (Map<String, Object> device : account.devices) {
            if (device.get(key).equals(value)) {
                return device;
            }
        }
        return null;
    }

    /** The user record, with the keys of com.dorrovo.model.Profile. */
    static Map<String, Object> profile(Store.Account a) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", a.userId);
        user.put("account_id", a.accountId);
        user.put("email", a.email);
        user.put("first_name", a.firstName);
        user.put("last_name", a.lastName);
        user.put("phone", a.phone);
        user.put("postal_code", a.postalCode);
        user.put("password", a.passwordMd5);
        return user;
    }

    static boolean owned(HttpExchange ex, String own, Object asked) throws Exception {
        if (!own.equals(asked)) {
            StandIn.json(ex, 403, StandIn.error("not the caller's own account or user"));
        }
        return own.equals(asked);
    }
}

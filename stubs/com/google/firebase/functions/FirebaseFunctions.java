// Stand-in for Firebase Functions (firebase-functions, not served) with the app's backend callables
// done in process: sync pairing codes are created and kept here; every access-code check
// (redeemAccessCode, verifyAccessCodeDevice, lookupAccessCodeOwner, revokeDeviceAccess) refuses.
package com.google.firebase.functions;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseFunctions {
    static final int PAIRING_TTL_SECONDS = 600;
    static final int PAIRING_HOURLY_LIMIT = 5;
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final Map<String, FirebaseFunctions> INSTANCES = new HashMap<>();

    /** Pairing sessions by code. */
    final Map<String, Map<String, Object>> pairingCodes = new HashMap<>();
    private final Map<String, List<Long>> pairingRequests = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static synchronized FirebaseFunctions getInstance(String region) {
        FirebaseFunctions f = INSTANCES.get(region);
        if (f == null) {
            f = new FirebaseFunctions();
            INSTANCES.put(region, f);
        }
        return f;
    }

    public static FirebaseFunctions getInstance() {
        return getInstance("us-central1");
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(this, name);
    }

    synchronized Object run(String name, Object data) throws FirebaseFunctionsException {
        Map<?, ?> args = data instanceof Map ? (Map<?, ?>) data : new HashMap<>();
        switch (name) {
            case "createSyncPairingCode":
                return createSyncPairingCode(args);
            case "redeemAccessCode":
            case "verifyAccessCodeDevice":
            case "lookupAccessCodeOwner":
            case "revokeDeviceAccess":
                throw new FirebaseFunctionsException("Access code not found", FirebaseFunctionsException.Code.NOT_FOUND, null);
            default:
                throw new FirebaseFunctionsException("Function " + name + " not found", FirebaseFunctionsException.Code.NOT_FOUND, null);
        }
    }

    private Map<String, Object> createSyncPairingCode(Map<?, ?> args) throws FirebaseFunctionsException {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null || user.isAnonymous()) {
            throw new FirebaseFunctionsException("Google account sign-in required", FirebaseFunctionsException.Code.PERMISSION_DENIED, null);
        }
        Object deviceId = args.get("deviceId");
        if (!(deviceId instanceof String) || ((String) deviceId).isEmpty()) {
            throw new FirebaseFunctionsException("deviceId is required", FirebaseFunctionsException.Code.INVALID_ARGUMENT, null);
        }
        long now = System.currentTimeMillis();
        List<Long> requests = pairingRequests.get(user.getUid());
        if (requests == null) {
            requests = new ArrayList<>();
            pairingRequests.put(user.getUid(), requests);
        }
        requests.removeIf(t -> t < now - 3600_000L);
        if (requests.size() >= PAIRING_HOURLY_LIMIT) {
            Map<String, Object> details = new HashMap<>();
            details.put("reason", "rate_limit");
            details.put("retryAt", requests.get(0) + 3600_000L);
            throw new FirebaseFunctionsException("TOO_MANY_ATTEMPTS", FirebaseFunctionsException.Code.RESOURCE_EXHAUSTED, details);
        }
        requests.add(now);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        }
        Map<String, Object> rateLimit = new HashMap<>();
        rateLimit.put("hourlyRemaining", PAIRING_HOURLY_LIMIT - requests.size());
        Map<String, Object> session = new HashMap<>();
        session.put("code", code.toString());
        session.put("sessionId", UUID.randomUUID().toString());
        session.put("status", "pending");
        session.put("ttlSeconds", PAIRING_TTL_SECONDS);
        session.put("expiresAt", now + PAIRING_TTL_SECONDS * 1000L);
        session.put("uid", user.getUid());
        session.put("sourceDeviceId", deviceId);
        session.put("sourceDeviceInfo", args.get("deviceInfo"));
        session.put("requestedOptions", args.get("options"));
        session.put("rateLimit", rateLimit);
        pairingCodes.put(code.toString(), session);
        return new HashMap<>(session);
    }
}

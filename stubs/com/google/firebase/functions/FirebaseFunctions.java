// Stand-in for Firebase Functions (firebase-functions, not served) with the app's backend callables
// done in process, one backend for every region: sync pairing codes are created, confirmed and kept
// here, and so are the playlists (with favourites and history) each account pushed; every access-code
// check (redeemAccessCode, verifyAccessCodeDevice, lookupAccessCodeOwner, revokeDeviceAccess) refuses.
package com.google.firebase.functions;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Runs the app's callables inside the process on static maps, so pairing codes, rate limits and
 * pushed playlists are shared by every instance and are lost when the process ends.
 * FirebaseFunctions itself only sends each call to a deployed backend and hands back that
 * backend's answer.
 */
public class FirebaseFunctions {
    static final int PAIRING_TTL_SECONDS = 600;
    static final int PAIRING_HOURLY_LIMIT = 5;
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final Map<String, FirebaseFunctions> INSTANCES = new HashMap<>();

    /** Pairing sessions by code. */
    static final Map<String, Map<String, Object>> pairingCodes = new HashMap<>();
    private static final Map<String, List<Long>> pairingRequests = new HashMap<>();
    /** Pushed playlists by account uid, then by remote playlist uuid. */
    static final Map<String, Map<String, Map<String, Object>>> syncedPlaylists = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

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

    /**
     * Answers synchronously under the class lock, with no network request; FirebaseFunctions
     * instead sends each call over HTTPS to the function of that name.
     */
    static synchronized Object run(String name, Object data) throws FirebaseFunctionsException {
        Map<?, ?> args = data instanceof Map ? (Map<?, ?>) data : new HashMap<>();
        switch (name) {
            case "createSyncPairingCode":
                return createSyncPairingCode(args);
            case "confirmSyncPairingCode":
                return confirmSyncPairingCode(args);
            case "pushPlaylists":
                return pushPlaylists(args);
            case "pullPlaylists":
                return pullPlaylists(args);
            case "redeemAccessCode":
            case "verifyAccessCodeDevice":
            case "lookupAccessCodeOwner":
            case "revokeDeviceAccess":
                throw new FirebaseFunctionsException("Access code not found", FirebaseFunctionsException.Code.NOT_FOUND, null);
            default:
                throw new FirebaseFunctionsException("Function " + name + " not found", FirebaseFunctionsException.Code.NOT_FOUND, null);
        }
    }

    private static Map<String, Object> createSyncPairingCode(Map<?, ?> args) throws FirebaseFunctionsException {
        // The caller is the FirebaseAuth user of this process, read directly; FirebaseFunctions
        // would instead attach that user's id token to the request for the backend to check.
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

    /** The other device enters the code: a pending, unexpired code is confirmed once for that device. */
    private static Map<String, Object> confirmSyncPairingCode(Map<?, ?> args) throws FirebaseFunctionsException {
        Object code = args.get("code");
        Map<String, Object> session = code == null ? null : pairingCodes.get(String.valueOf(code).trim().toUpperCase(java.util.Locale.US));
        if (session == null || !"pending".equals(session.get("status"))) {
            throw new FirebaseFunctionsException("Pairing code not found", FirebaseFunctionsException.Code.NOT_FOUND, null);
        }
        if ((Long) session.get("expiresAt") < System.currentTimeMillis()) {
            throw new FirebaseFunctionsException("Pairing code expired", FirebaseFunctionsException.Code.FAILED_PRECONDITION, null);
        }
        session.put("status", "confirmed");
        session.put("targetDeviceId", args.get("deviceId"));
        session.put("targetDeviceInfo", args.get("deviceInfo"));
        return new HashMap<>(session);
    }

    /** The confirmed pairing session named by the call's sessionId, or null. */
    private static Map<String, Object> confirmedSession(Map<?, ?> args) {
        for (Map<String, Object> session : pairingCodes.values()) {
            if (session.get("sessionId").equals(args.get("sessionId")) && "confirmed".equals(session.get("status"))) {
                return session;
            }
        }
        return null;
    }

    /** The account a sync call acts for: a confirmed session's owner, else the signed-in Google user. */
    private static String accountUid(Map<String, Object> session) throws FirebaseFunctionsException {
        if (session != null) {
            return (String) session.get("uid");
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null || user.isAnonymous()) {
            throw new FirebaseFunctionsException("Google account sign-in required", FirebaseFunctionsException.Code.PERMISSION_DENIED, null);
        }
        return user.getUid();
    }

    /**
     * Keeps the pushed playlists of the account under their remote uuid (a new uuid for one never
     * pushed); favourites and history merge with the kept ones by type and id, the pushed entry winning.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> pushPlaylists(Map<?, ?> args) throws FirebaseFunctionsException {
        Map<String, Map<String, Object>> stored = syncedPlaylists.computeIfAbsent(accountUid(confirmedSession(args)), k -> new HashMap<>());
        Map<String, Object> remoteMapping = new HashMap<>();
        Object pushed = args.get("playlists");
        for (Object item : pushed instanceof List ? (List<?>) pushed : new ArrayList<>()) {
            Map<String, Object> playlist = new HashMap<>((Map<String, Object>) item);
            Object uuid = playlist.get("remoteUuid");
            String remoteUuid = uuid instanceof String && !((String) uuid).isEmpty() ? (String) uuid : UUID.randomUUID().toString();
            Map<String, Object> kept = stored.get(remoteUuid);
            for (String list : new String[] {"favorites", "history"}) {
                Map<String, Object> byKey = new java.util.LinkedHashMap<>();
                for (Object entries : new Object[] {kept == null ? null : kept.get(list), playlist.get(list)}) {
                    for (Object entry : entries instanceof List ? (List<?>) entries : new ArrayList<>()) {
                        byKey.put(((Map<?, ?>) entry).get("contentType") + ":" + ((Map<?, ?>) entry).get("contentId"), entry);
                    }
                }
                playlist.put(list, new ArrayList<>(byKey.values()));
            }
            playlist.put("remoteUuid", remoteUuid);
            stored.put(remoteUuid, playlist);
            remoteMapping.put(String.valueOf(((Number) playlist.get("playlistId")).longValue()), remoteUuid);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("remoteMapping", remoteMapping);
        return result;
    }

    /**
     * The account's kept playlists (or only remotePlaylistUuid), without the favourites or history a
     * pairing session's options left out; always the whole current state.
     */
    private static Map<String, Object> pullPlaylists(Map<?, ?> args) throws FirebaseFunctionsException {
        Map<String, Object> session = confirmedSession(args);
        Map<String, Map<String, Object>> stored = syncedPlaylists.getOrDefault(accountUid(session), new HashMap<>());
        Object uuid = args.get("remotePlaylistUuid");
        if (uuid != null && !stored.containsKey(uuid)) {
            throw new FirebaseFunctionsException("Remote playlist not found", FirebaseFunctionsException.Code.NOT_FOUND, null);
        }
        Map<?, ?> options = session != null && session.get("requestedOptions") instanceof Map ? (Map<?, ?>) session.get("requestedOptions") : new HashMap<>();
        List<Object> playlists = new ArrayList<>();
        for (Map<String, Object> kept : stored.values()) {
            if (uuid == null || uuid.equals(kept.get("remoteUuid"))) {
                Map<String, Object> playlist = new HashMap<>(kept);
                for (String list : new String[] {"favorites", "history"}) {
                    if (Boolean.FALSE.equals(options.get(list))) {
                        playlist.put(list, new ArrayList<>());
                    }
                }
                playlists.add(playlist);
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("playlists", playlists);
        return result;
    }
}

/*
 * Turns a finished callable-function Task into a typed result, with kind choosing the response
 * shape: 0 gives OwnerResult, 1 gives PairingConfirmResult, and any other value gives
 * PairingCreateResult. In each branch a failed task is logged and its exception rethrown, so the
 * task produced from this continuation fails with the same error. Parsing is lenient. A null
 * result or non-map data yields a result whose fields are null or zero, and a missing or wrongly
 * typed field becomes null or zero through the CloudSyncRepository helpers instead of throwing.
 */
package app.lookup;

import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.HttpsCallableResult;

import java.util.Map;

public final class CloudSyncContinuation implements Continuation {
    /**
     * Any value other than 0 or 1 falls through to the pairing-creation parsing.
     */
    public final int kind;

    /**
     * Needed for parseTimestamp, which is an instance method that uses the repository's UTC
     * formatter.
     */
    public final CloudSyncRepository repository;

    public CloudSyncContinuation(CloudSyncRepository repository, int kind) {
        this.kind = kind;
        this.repository = repository;
    }

    @Override
    public Object then(Task task) throws Exception {
        switch (kind) {
            case 0: /* lookupAccessCodeOwner() */ {
                if (!task.isSuccessful()) {
                    Exception exception = task.getException();
                    Log.w("CloudSyncRepository", "lookupAccessCodeOwner() failed", exception);
                    // Rethrowing from then() makes the continuation's task fail, so callers see
                    // the original exception.
                    throw exception;
                } else {
                    HttpsCallableResult httpsCallableResult = (HttpsCallableResult) task.getResult();
                    // A null result is handled like data that is not a map.
                    Object rawData = httpsCallableResult != null ? httpsCallableResult.getData() : null;
                    Map<?, ?> map = CloudSyncRepository.asMap(rawData);
                    OwnerResult ownerResult;
                    if (map == null) {
                        ownerResult = new OwnerResult(null);
                    } else {
                        // toStringOrNull keeps a numeric uid as its text and leaves a missing uid
                        // null.
                        OwnerResult result = new OwnerResult(CloudSyncRepository.toStringOrNull(map.get("uid")));
                        String status = CloudSyncRepository.toStringOrNull(map.get("status"));
                        ownerResult = result;
                    }

                    Log.d("CloudSyncRepository", "lookupAccessCodeOwner() success uid=" + ownerResult.uid);
                    return ownerResult;
                }
            }
            case 1: /* confirmPairingCode() */ {
                if (!task.isSuccessful()) {
                    Exception exception = task.getException();
                    Log.w("CloudSyncRepository", "confirmPairingCode() failed", exception);
                    throw exception;
                } else {
                    HttpsCallableResult httpsCallableResult = (HttpsCallableResult) task.getResult();
                    Object rawData = httpsCallableResult != null ? httpsCallableResult.getData() : null;
                    Map<?, ?> map = CloudSyncRepository.asMap(rawData);
                    PairingConfirmResult confirmResult;
                    if (map == null) {
                        // An unreadable response still gives a result object, so callers must
                        // check each field for null.
                        confirmResult = new PairingConfirmResult(null, null, null, null, null, null, null);
                    } else {
                        String sessionId = CloudSyncRepository.toStringOrNull(map.get("sessionId"));
                        String status = CloudSyncRepository.toStringOrNull(map.get("status"));
                        repository.parseTimestamp(map.get("expiresAt"));
                        // The requested options and both device info maps are kept as raw maps; a
                        // missing or non-map value becomes null.
                        Map<?, ?> options = CloudSyncRepository.asMap(map.get("requestedOptions"));
                        String sourceDeviceId = CloudSyncRepository.toStringOrNull(map.get("sourceDeviceId"));
                        Map<?, ?> sourceDeviceInfo = CloudSyncRepository.asMap(map.get("sourceDeviceInfo"));
                        String targetDeviceId = CloudSyncRepository.toStringOrNull(map.get("targetDeviceId"));
                        Map<?, ?> targetDeviceInfo = CloudSyncRepository.asMap(map.get("targetDeviceInfo"));
                        confirmResult = new PairingConfirmResult(sessionId, status, options, sourceDeviceId, sourceDeviceInfo, targetDeviceId, targetDeviceInfo);
                    }
                    Log.d("CloudSyncRepository", "confirmPairingCode() success sessionId=" + confirmResult.sessionId + " status=" + confirmResult.status + " source=" + confirmResult.sourceDeviceId + " target=" + confirmResult.targetDeviceId);
                    return confirmResult;
                }
            }
            default: /* createPairingCode() */ {
                if (!task.isSuccessful()) {
                    Exception exception = task.getException();
                    Log.w("CloudSyncRepository", "createPairingCode() failed", exception);
                    throw exception;
                } else {
                    HttpsCallableResult httpsCallableResult = (HttpsCallableResult) task.getResult();
                    Object rawData = httpsCallableResult != null ? httpsCallableResult.getData() : null;
                    Map<?, ?> map = CloudSyncRepository.asMap(rawData);
                    PairingCreateResult createResult;
                    if (map == null) {
                        // Zero stands for both ttl and expiry when the response has no map.
                        createResult = new PairingCreateResult(null, null, 0, 0L, null, null);
                    } else {
                        String code = CloudSyncRepository.toStringOrNull(map.get("code"));
                        String sessionId = CloudSyncRepository.toStringOrNull(map.get("sessionId"));
                        // A number is truncated and a numeric string is parsed, so "600" gives
                        // 600; anything else gives 0.
                        int ttl = CloudSyncRepository.toInt(map.get("ttlSeconds"));
                        // A number is taken as-is, an ISO string in the formatter's pattern is
                        // parsed to epoch milliseconds, and anything else gives 0.
                        long expiresAt = repository.parseTimestamp(map.get("expiresAt"));
                        String sourceDeviceId = CloudSyncRepository.toStringOrNull(map.get("sourceDeviceId"));
                        Map<?, ?> options = CloudSyncRepository.asMap(map.get("requestedOptions"));
                        Map<?, ?> rateLimit = CloudSyncRepository.asMap(map.get("rateLimit"));
                        if (rateLimit != null) {
                            int hourly = CloudSyncRepository.toInt(rateLimit.get("hourlyRemaining"));
                            int daily = CloudSyncRepository.toInt(rateLimit.get("dailyRemaining"));
                        }
                        Map<?, ?> sourceDeviceInfo = CloudSyncRepository.asMap(map.get("sourceDeviceInfo"));
                        createResult = new PairingCreateResult(code, sessionId, ttl, expiresAt, options, sourceDeviceInfo);
                    }
                    Log.d("CloudSyncRepository", "createPairingCode() success code=" + createResult.code + " sessionId=" + createResult.sessionId + " options=" + createResult.options);
                    return createResult;
                }
            }
        }
    }
}

/*
 * Checks an access code against a callable cloud function and reports the outcome through an
 * AccessCodeCallback. A code that is empty after normalization is rejected locally with
 * INVALID_FORMAT and never sent. Otherwise the normalized code, the device id and a copy of the
 * device info go to "verifyAccessCodeDevice". A successful response is turned into a summary by
 * toPremiumSummary and passed to onPremiumSummary. A failure is mapped to an AccessCodeError by
 * toResult and passed to onVerifyResult.
 */
package app.lookup;

import android.text.TextUtils;

import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.functions.HttpsCallableResult;

import androidx.leanback.widget.c0_2;
import app.support2.WorkHelper;
import app.ui.ResultWrapper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class AccessCodeVerifier {
    public final void verifyAccessCode(String code, WorkHelper deviceContext, AccessCodeCallback callback) {
        // A null code normalizes to null, and TextUtils.isEmpty treats null as empty, so both null
        // and a code made only of spaces and hyphens take this INVALID_FORMAT branch.
        String normalizedCode = normalizeAccessCode(code);
        if (TextUtils.isEmpty(normalizedCode)) {
            ResultWrapper result = new ResultWrapper(AccessCodeError.INVALID_FORMAT, null, false);
            callback.onVerifyResult(result);
            return;
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("code", normalizedCode);
        // deviceContext.source must hold a String and target a HashMap, otherwise these casts
        // throw; the info map is copied into a new HashMap before it is sent.
        data.put("deviceId", (String) deviceContext.source);
        data.put("deviceInfo", new HashMap<>((HashMap) deviceContext.target));

        // Both listeners are registered without an executor, so the callback runs on the main
        // thread once the call finishes.
        functions.getHttpsCallable("verifyAccessCodeDevice")
                .call(data)
                .addOnSuccessListener(result -> {
                    c0_2 summary = toPremiumSummary(result, normalizedCode);
                    callback.onPremiumSummary(summary);
                })
                .addOnFailureListener(error -> callback.onVerifyResult(toResult(error)));
        }

    public final FirebaseFunctions functions = FirebaseFunctions.getInstance("europe-west1");
    public volatile static AccessCodeVerifier instance;

    /**
     * Reads the response leniently: a missing or wrongly typed field becomes null rather than
     * throwing. The owner uid is taken from the top-level "uid", then "premiumSummary.uid", then
     * "device.uid". For example, {"status":"ok","premiumSummary":{"uid":"u1"}} gives status "ok"
     * and owner "u1".
     */
    public static c0_2 toPremiumSummary(HttpsCallableResult result, String accessCode) {
        Object raw = result.getData();
        Map<?, ?> data = raw instanceof Map<?, ?> ? (Map<?, ?>) raw : null;
        Map<?, ?> summary = data != null && data.get("premiumSummary") instanceof Map<?, ?> ? (Map<?, ?>) data.get("premiumSummary") : null;
        Map<?, ?> device = data != null && data.get("device") instanceof Map<?, ?> ? (Map<?, ?>) data.get("device") : null;
        String status = data != null && data.get("status") != null ? String.valueOf(data.get("status")) : null;
        long remaining = data != null && data.get("remainingActivations") instanceof Number ? ((Number) data.get("remainingActivations")).longValue() : 0L;
        String ownerUid = data != null && data.get("uid") != null ? String.valueOf(data.get("uid")) : null;
        // TextUtils.isEmpty also treats an empty top-level uid string as missing, so the fallbacks
        // apply to it too.
        if (TextUtils.isEmpty(ownerUid) && summary != null && summary.get("uid") != null) {
            ownerUid = String.valueOf(summary.get("uid"));
        }
        if (TextUtils.isEmpty(ownerUid) && device != null && device.get("uid") != null) {
            ownerUid = String.valueOf(device.get("uid"));
        }
        return new c0_2(status, ownerUid, summary, device, accessCode, 3);
    }

    public static ResultWrapper toResult(Exception error) {
        if (error instanceof FirebaseFunctionsException) {
            FirebaseFunctionsException functionsError = (FirebaseFunctionsException) error;
            FirebaseFunctionsException.Code code = functionsError.getCode();
            String message = functionsError.getMessage();
            // This is checked before the switch because the switch would otherwise report UNKNOWN
            // for it.
            if (code == FirebaseFunctionsException.Code.UNKNOWN && message != null && message.toLowerCase(Locale.US).contains("missing data")) {
                return new ResultWrapper(AccessCodeError.NOT_FOUND, null, false);
            }
            switch (code) {
                case INVALID_ARGUMENT:
                    return new ResultWrapper(AccessCodeError.INVALID_FORMAT, null, false);
                case NOT_FOUND:
                    return new ResultWrapper(AccessCodeError.NOT_FOUND, null, false);
                case PERMISSION_DENIED:
                    // This message is kept and passed on as UNKNOWN, instead of being collapsed
                    // into a plain PERMISSION_DENIED.
                    if (message != null && message.toLowerCase(Locale.US).contains("google account sign-in required")) {
                        return new ResultWrapper(AccessCodeError.UNKNOWN, message, false);
                    }
                    return new ResultWrapper(AccessCodeError.PERMISSION_DENIED, null, false);
                case RESOURCE_EXHAUSTED:
                    // A rate limit is recognised either from details.reason == "rate_limit" or
                    // from the message containing TOO_MANY_ATTEMPTS in any case. Any other
                    // exhaustion is reported as QUOTA_REACHED.
                    Object details = functionsError.getDetails();
                    if (details instanceof Map<?, ?>) {
                        Object reason = ((Map<?, ?>) details).get("reason");
                        if (reason != null && "rate_limit".equals(String.valueOf(reason))) {
                            return new ResultWrapper(AccessCodeError.TOO_MANY_ATTEMPTS, null, false);
                        }
                    }
                    if (message != null && message.toUpperCase(Locale.US).contains("TOO_MANY_ATTEMPTS")) {
                        return new ResultWrapper(AccessCodeError.TOO_MANY_ATTEMPTS, null, false);
                    }
                    return new ResultWrapper(AccessCodeError.QUOTA_REACHED, null, false);
                case FAILED_PRECONDITION:
                    return new ResultWrapper(AccessCodeError.EXPIRED, null, false);
                case UNAUTHENTICATED:
                    return new ResultWrapper(AccessCodeError.UNKNOWN, message, false);
                default:
                    return new ResultWrapper(AccessCodeError.UNKNOWN, message, false);
            }
        }
        // Exceptions other than function errors, such as transport failures, become UNKNOWN and
        // carry their message.
        String message = error.getMessage();
        return new ResultWrapper(AccessCodeError.UNKNOWN, message, false);
    }

    /**
     * Removes every hyphen and whitespace character, not only at the ends, and uppercases with
     * Locale.US so the device language cannot change letters. For example, " ab-12 cd " becomes
     * "AB12CD".
     */
    public static String normalizeAccessCode(String code) {
        if (code == null) {
            return null;
        }
        return code.trim().replaceAll("[-\\s]", "").toUpperCase(Locale.US);
    }
}

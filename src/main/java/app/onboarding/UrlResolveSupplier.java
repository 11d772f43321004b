/*
 * Supplies URL work for AppIntroActivity. Mode 0 expands a short URL and validates the expanded
 * result; any other mode returns verifyM3uUrl's result. Failures are rethrown as RuntimeException
 * so that they can pass through Supplier.get.
 */
package app.onboarding;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.function.Supplier;
import java.util.regex.Pattern;

import app.sheet.SheetController;
import app.util.UrlValidationUtils;

public final class UrlResolveSupplier implements Supplier {
    public final AppIntroActivity activity;
    public final String url;
    public final int mode;

    public UrlResolveSupplier(AppIntroActivity appIntroActivity, String str, int i) {
        this.mode = i;
        this.activity = appIntroActivity;
        this.url = str;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        AppIntroActivity activity = this.activity;
        String url = this.url;
        switch (this.mode) {
            case 0:
                Pattern pattern = AppIntroActivity.HTTP_STATUS_PATTERN;
                activity.getClass();
                try {
                    String resolvedUrl = activity.resolveShortUrl(url);
                    // Validation runs on the expanded URL, not on the input, so a short link that
                    // expands to a bad target fails here. On success the validator's value is
                    // returned, which need not equal resolvedUrl.
                    SheetController urlValidation = UrlValidationUtils.validateUrl(resolvedUrl);
                    if (urlValidation.valid) {
                        return (String) urlValidation.value;
                    }
                    // A failed validation becomes a ValidationException; the catch below uses its
                    // reason field as the RuntimeException message.
                    throw new ValidationException((String) urlValidation.error, "post_resolution_validation_failed");
                } catch (ValidationException exception) {
                    throw new RuntimeException(exception.reason, exception);
                } catch (Exception exception) {
                    throw new RuntimeException(exception);
                }
            default:
                Pattern pattern2 = AppIntroActivity.HTTP_STATUS_PATTERN;
                activity.getClass();
                try {
                    if (false) {
                        throw (ValidationException) null;
                    }
                    return activity.verifyM3uUrl(url);
                } catch (ValidationException exception) {
                    throw new RuntimeException(exception);
                }
        }
    }
}

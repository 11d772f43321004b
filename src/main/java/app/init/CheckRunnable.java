package app.init;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.threeten.bp.zone.TzdbZoneRulesProvider;
import org.threeten.bp.zone.ZoneRulesInitializer;
import org.threeten.bp.zone.ZoneRulesProvider;

/**
 * The initializer AppInitializer installs: it keeps the application context and, on the first use of a
 * time zone, loads the zone rules from the app's assets (org/threeten/bp/TZDB.dat).
 */
public final class CheckRunnable extends ZoneRulesInitializer {
    public final Context context;

    public CheckRunnable(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            ZoneRulesInitializer.setInitializer(this);
        } catch (IllegalStateException alreadyLoaded) {
            // The rules were loaded already (by an earlier initializer in this process).
        }
    }

    @Override
    protected void initializeProviders() {
        try (InputStream in = context.getAssets().open("org/threeten/bp/TZDB.dat")) {
            ZoneRulesProvider.registerProvider(new TzdbZoneRulesProvider(in));
        } catch (IOException e) {
            throw new IllegalStateException("TZDB.dat missing from assets", e);
        }
    }
}

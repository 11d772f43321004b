package ui;

import java.util.List;

/** Receives, on the main thread, the profiles that processProfiles resolved with their PIN state. */
public interface ProfilesCallback {
    void onProfiles(List<?> profiles, boolean pinConfigured);
}

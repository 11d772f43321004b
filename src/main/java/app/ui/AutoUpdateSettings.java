/*
 * Mutable holder for one auto-update schedule: the hour, the minute and whether it is switched on.
 */
package app.ui;

public final class AutoUpdateSettings {
    public int hour;
    public int minute;
    public boolean enabled;
}

/*
 * An immutable pair of an integer code and a text label.
 */
package app.onboarding;

public final class ModeTag {

    public final int code;
    public final String label;

    public ModeTag(int code, String label) {
        this.code = code;
        this.label = label;
    }
}

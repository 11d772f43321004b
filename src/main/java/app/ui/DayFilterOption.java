package app.ui;

/**
 * One choice of the programme guide's day or time-of-day selector: the label shown and its value
 * (a day index, or the hour the time slot starts at).
 */
public final class DayFilterOption {
    public final String label;
    public final int value;

    public DayFilterOption(String label, int value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }
}

package app.support2;

/**
 * One row of a My Wave section-order dialog: the section it stands for, its title, an optional
 * subtitle (shown smaller after the title) and whether the section is switched on.
 */
public final class MyWaveSectionItem {
    public final SectionKey sectionKey;
    public final String title;
    public String subtitle;
    public boolean checked;

    public MyWaveSectionItem(SectionKey sectionKey, String title, boolean checked) {
        this.sectionKey = sectionKey;
        this.title = title;
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** The section or custom group this row stands for. */
    public SectionKey getGroup() {
        return sectionKey;
    }

    /** Whether the group is to be shown (the row's check). */
    public boolean getVisible() {
        return checked;
    }
}

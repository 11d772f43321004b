/*
 * Identifies a section either by a SectionType or by a numeric custom group id, and turns it into
 * a string key that also serves as its toString and getKey result.
 */
package app.support2;

import java.util.Objects;

public final class SectionKey {

    public final SectionType section;
    public final long customId;

    public SectionKey(SectionType section, long customId) {
        this.section = section;
        this.customId = customId;
    }

    public static SectionKey ofSection(SectionType section) {
        // -1 marks built-in sections; key() ignores customId whenever section is set.
        return new SectionKey(section, -1);
    }

    public static SectionKey ofCustom(long groupId) {
        return new SectionKey(null, groupId);
    }

    public boolean hasSection() {
        return section != null;
    }

    public String key() {
        // ofCustom(42) gives "custom:42"; ofSection(s) gives s.name().
        return section != null ? section.name() : "custom:" + customId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SectionKey)) return false;
        SectionKey that = (SectionKey) o;

        if (this.customId != that.customId) return false;
        return section == that.section;
    }

    @Override
    public int hashCode() {
        return Objects.hash(section, customId);
    }

    @Override
    public String toString() {
        return key();
    }

    public String getKey() {
        return key();
    }
}

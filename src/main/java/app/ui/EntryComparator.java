/*
 * Sorts channel entries (mode 0) or channel group items (any other mode) by name through the given
 * Collator. Ties are broken numerically and then by id, so items with equal names still get a
 * fixed order.
 */
package app.ui;

import java.text.Collator;
import java.util.Comparator;

public final class EntryComparator implements Comparator {
    /**
     * The collator decides which names count as equal, and so how often the tie-breaks below run.
     */
    public final Collator collator;
    public final int mode;

    public EntryComparator(Collator collator, int mode) {
        this.mode = mode;
        this.collator = collator;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        switch (this.mode) {
            case 0:
                ChannelEntry firstEntry = (ChannelEntry) first;
                ChannelEntry secondEntry = (ChannelEntry) second;
                // Null names are compared as empty strings, so they sort ahead of any non-empty
                // name instead of throwing.
                int compare = this.collator.compare(firstEntry.name != null ? firstEntry.name : "", secondEntry.name != null ? secondEntry.name : "");
                if (compare == 0) {
                    // For equal names: numbers 5 and 12 give -1; 5 and MAX_VALUE give -1; equal
                    // numbers fall back to comparing ids.
                    int firstNumber = firstEntry.number;
                    int secondNumber = secondEntry.number;
                    // Entries without a number (MAX_VALUE) sort last
                    return firstNumber == secondNumber ? Integer.compare(firstEntry.id, secondEntry.id) : firstNumber == Integer.MAX_VALUE ? 1 : secondNumber == Integer.MAX_VALUE ? -1 : Integer.compare(firstNumber, secondNumber);
                }
                return compare;
            default:
                // Groups use the same scheme: name first, then sortOrder, then the long id.
                ChannelGroupItem firstItem = (ChannelGroupItem) first;
                ChannelGroupItem secondItem = (ChannelGroupItem) second;
                int groupCompare = this.collator.compare(firstItem.name != null ? firstItem.name : "", secondItem.name != null ? secondItem.name : "");
                if (groupCompare == 0) {
                    int firstOrder = firstItem.sortOrder;
                    int secondOrder = secondItem.sortOrder;
                    return firstOrder != secondOrder ? Integer.compare(firstOrder, secondOrder) : Long.compare(firstItem.id, secondItem.id);
                }
                return groupCompare;
        }
    }
}

/*
 * Holds one titled group of content items, with a link, optional sub-items, a count and an integer
 * type code.
 */
package app.lookup;

import java.util.List;

public final class ContentGroup {
	public final int type;
	public final String title;
	public final List items;
	public final String link;
	public final List subItems;
	public final Integer count;
	public ContentGroup(String title, List items, String link, List subItems, Integer count, int type) {
		this.type = type;
		this.title = title;
		this.items = items;
		this.link = link;
		this.subItems = subItems;
		this.count = count;
	}
	/**
	 * True only when items is non-empty and link is non-empty; both type branches run the same
	 * test, so type does not change the result.
	 */
	public final boolean hasContent() {
		switch (type) {
			case 0: {
				return !Boolean.valueOf(items.isEmpty()).booleanValue() && !link.isEmpty();
			}
			default: {
				return !Boolean.valueOf(items.isEmpty()).booleanValue() && !link.isEmpty();
			}
		}
	}
}

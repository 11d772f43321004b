/*
 * Item comparison rules for list diffing, with kind choosing the item type. Kind 0 is channel rows
 * with headers, 1 ChaineTVEntity, 2 LocalDate, 3 favorite rows with headers, 4 GroupEntity, 5
 * EPGEntity, 6 PlaylistEntity, and any other value ChannelEntity. d decides whether two items are
 * the same entry, mostly by id; b decides whether its shown fields are unchanged; j returns a
 * payload string when only progress differs. An instance must only see items of the type its kind
 * expects, since every branch casts without checking.
 */
package app.ui;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.time.LocalDate;
import java.util.Objects;

public final class DiffCallback extends androidx.recyclerview.widget.DiffUtil.ItemCallback
{
    /**
     * Fixed at construction. A kind that doesn't match the list's items leads to a
     * ClassCastException on the first comparison.
     */
    public final int kind;

    @Override
	public final boolean areContentsTheSame(Object oldItem, Object newItem) {
        switch (this.kind) {
            case 0: {
                ChannelListItem oldEntry = (ChannelListItem) oldItem;
                ChannelListItem newEntry = (ChannelListItem) newItem;
                // Headers are compared by type only here, so any header matches any other header.
                if (oldEntry instanceof ChannelListHeader) {
                    return newEntry instanceof ChannelListHeader;
                }
                if (oldEntry instanceof ChannelKeyWrapper && newEntry instanceof ChannelKeyWrapper) {
                    ChannelProgress a = ((ChannelKeyWrapper) oldEntry).item;
                    ChannelProgress b = ((ChannelKeyWrapper) newEntry).item;
                    // Programme title plus start and end times decide equality. Progress is not
                    // compared here; j is the method that looks at it.
                    if (a != null && b != null && Objects.equals(a.title, b.title) && a.startTime == b.startTime && a.endTime == b.endTime) {
                        return true;
                    }
                }
                return false;
            }
            case 1: {
                ChaineTVEntity a = (ChaineTVEntity) oldItem;
                ChaineTVEntity b = (ChaineTVEntity) newItem;
                String name = a.name;
                String newName = b.name;
                // A null name counts as equal only to another null name, and likewise for the logo
                // URL.
                boolean sameName = name != null ? name.equals(newName) : newName == null;
                boolean sameLogo = a.logoUrl == null ? b.logoUrl == null : a.logoUrl.equals(b.logoUrl);
                return sameName && sameLogo;
            }
            case 2:
                return ((LocalDate) oldItem).equals((LocalDate) newItem);
            case 3: {
                FavoriteListItem oldEntry = (FavoriteListItem) oldItem;
                FavoriteListItem newEntry = (FavoriteListItem) newItem;
                if (oldEntry instanceof FavoriteListHeader) {
                    return newEntry instanceof FavoriteListHeader;
                }
                if (oldEntry instanceof ChannelItemKey && newEntry instanceof ChannelItemKey) {
                    // This relies on FavoriteChannelItem.equals, so whatever that type compares
                    // decides the result.
                    return ((ChannelItemKey) oldEntry).item.equals(((ChannelItemKey) newEntry).item);
                }
                return false;
            }
            case 4: {
                GroupEntity a = (GroupEntity) oldItem;
                GroupEntity b = (GroupEntity) newItem;
                // The shown name is the custom name when set, else the original; for example,
                // custom "Sport" over original "Sports" compares as "Sport". A change of order or
                // visibility also counts as a change.
                return (a.getCustomName() != null ? a.getCustomName() : a.getOriginalName())
                        .equals(b.getCustomName() != null ? b.getCustomName() : b.getOriginalName())
                        && a.getOrder() == b.getOrder()
                        && a.isVisible() == b.isVisible();
            }
            case 5: {
                EPGEntity a = (EPGEntity) oldItem;
                EPGEntity b = (EPGEntity) newItem;
                boolean sameTitle = a.title != null ? a.title.equals(b.title) : b.title == null;
                boolean sameDescription = a.description != null ? a.description.equals(b.description) : b.description == null;
                boolean sameIcon = a.icon != null ? a.icon.equals(b.icon) : b.icon == null;
                return sameTitle && sameDescription && sameIcon;
            }
            case 6: {
                PlaylistEntity a = (PlaylistEntity) oldItem;
                PlaylistEntity b = (PlaylistEntity) newItem;
                String name = a.getName();
                String newName = b.getName();
                // Two null names are equal, and one null name never equals a non-null one.
                if (name == null && newName == null) {
                    return true;
                }
                return name != null && newName != null && name.equals(newName);
            }
            default:
                // Other kinds use ChannelEntity.equals for content.
                return ((ChannelEntity) oldItem).equals((ChannelEntity) newItem);
        }
    }

    @Override
	public final boolean areItemsTheSame(Object oldItem, Object newItem) {
        switch (kind) {
            case 0: {
                ChannelListItem oldEntry = (ChannelListItem) oldItem;
                ChannelListItem newEntry = (ChannelListItem) newItem;
                // Differing view types rule out the same entry before the type-specific checks.
                if (oldEntry.getViewType() != newEntry.getViewType()) {
                    return false;
                }
                if (oldEntry instanceof ChannelListHeader) {
                    return newEntry instanceof ChannelListHeader;
                }
                if (oldEntry instanceof ChannelKeyWrapper && newEntry instanceof ChannelKeyWrapper) {
                    ChannelProgress a = ((ChannelKeyWrapper) oldEntry).item;
                    ChannelProgress b = ((ChannelKeyWrapper) newEntry).item;
                    if (a != null && b != null) {
                        ChaineTVEntity oldChannel = a.channel;
                        if (oldChannel != null) {
                            ChaineTVEntity newChannel = b.channel;
                            // Row identity is the channel id, so a new programme on the same
                            // channel is still the same row.
                            if (newChannel != null && oldChannel.id == newChannel.id) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
            case 1:
                // Channels match by id alone, whatever their name or logo.
                return ((ChaineTVEntity) oldItem).id == ((ChaineTVEntity) newItem).id;
            case 2:
                // Dates are their own identity, so identity and content agree.
                return ((LocalDate) oldItem).equals((LocalDate) newItem);
            case 3: {
                FavoriteListItem oldEntry = (FavoriteListItem) oldItem;
                FavoriteListItem newEntry = (FavoriteListItem) newItem;
                if (oldEntry.getViewType() != newEntry.getViewType()) {
                    return false;
                }
                if (oldEntry instanceof FavoriteListHeader) {
                    return newEntry instanceof FavoriteListHeader;
                }
                if (oldEntry instanceof ChannelItemKey && newEntry instanceof ChannelItemKey) {
                    FavoriteChannelItem a = ((ChannelItemKey) oldEntry).item;
                    FavoriteChannelItem b = ((ChannelItemKey) newEntry).item;
                    ChaineTVEntity oldChannel = a.ch;
                    if (oldChannel != null) {
                        ChaineTVEntity newChannel = b.ch;
                        if (newChannel != null && oldChannel.id == newChannel.id) {
                            return true;
                        }
                    }
                }
                return false;
            }
            case 4:
                // Groups match by id, so renaming or reordering one keeps it the same entry.
                return ((GroupEntity) oldItem).getId() == ((GroupEntity) newItem).getId();
            case 5:
                return ((EPGEntity) oldItem).id == ((EPGEntity) newItem).id;
            case 6:
                return ((PlaylistEntity) oldItem).getPlaylistId() == ((PlaylistEntity) newItem).getPlaylistId();
            default:
                // The id is compared with equals, as it is a reference type here, not with ==.
                return ((ChannelEntity) oldItem).id.equals(((ChannelEntity) newItem).id);
        }
    }

    @Override
    public Object getChangePayload(Object oldItem, Object newItem) {
        switch (this.kind) {
            case 0: {
                // A payload is returned only when title and times match but progress differs, for
                // example progress moving from 30 to 45 on the same programme. Any other
                // difference yields null.
                if (oldItem instanceof ChannelKeyWrapper && newItem instanceof ChannelKeyWrapper) {

                    ChannelProgress a = ((ChannelKeyWrapper) oldItem).item;

                    ChannelProgress b = ((ChannelKeyWrapper) newItem).item;

                    if (a != null && b != null && Objects.equals(a.title, b.title) && a.startTime == b.startTime && a.endTime == b.endTime) {

                        if (a.progress != b.progress) {

                            return "PAYLOAD_PROGRESS_UPDATE";

                        }

                    }
                }
                return null;
            }
            case 3: {
                if (oldItem instanceof ChannelItemKey && newItem instanceof ChannelItemKey) {

                    FavoriteChannelItem a = ((ChannelItemKey) oldItem).item;

                    FavoriteChannelItem b = ((ChannelItemKey) newItem).item;

                    // Unlike kind 0, this also requires the same channel id before progress is
                    // compared.
                    if (a.ch.id == b.ch.id && Objects.equals(a.title, b.title) && a.startTime == b.startTime && a.endTime == b.endTime) {

                        if (a.progress != b.progress) {

                            return "PAYLOAD_PROGRESS_UPDATE";

                        }

                    }
                }
                return null;
            }
            default:

                // Other kinds fall back to the base implementation.
                return super.getChangePayload(oldItem, newItem);
        }
    }

    
    public DiffCallback(int kind) {
        super();
        this.kind = kind;
    }
}

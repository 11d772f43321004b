/*
 * A list of Channel messages extending o0_2, changed through package-private static helpers and
 * duplicated by copy.
 */
package app.proto.channels;

import com.google.protobuf.o0_2;

import java.util.ArrayList;
import java.util.List;

/** A group message: the channels it holds. ChannelGroupBuilder edits it through the static mutators. */
public final class ChannelGroup extends o0_2 {
    public static final ChannelGroup DEFAULT_INSTANCE = new ChannelGroup();

    public final List<Channel> items = new ArrayList<>();

    public List<Channel> getItems() {
        return items;
    }

    static void addItem(ChannelGroup group, Channel channel) {
        group.items.add(channel);
    }

    static void clear(ChannelGroup group) {
        group.items.clear();
    }

    @Override
    protected o0_2 copy() {
        ChannelGroup copy = new ChannelGroup();
        // Only the list is new; the Channel objects in it are shared with the source group.
        copy.items.addAll(items);
        return copy;
    }
}

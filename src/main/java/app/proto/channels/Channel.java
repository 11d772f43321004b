/*
 * A channel message with a name and a list of StreamInfo entries, extending o0_2. Package-private
 * static mutators let builders in the same package edit it, and copy duplicates the list.
 */
package app.proto.channels;

import com.google.protobuf.o0_2;

import java.util.ArrayList;
import java.util.List;

/** A channel message: its name and its streams. ChannelBuilder edits it through the static mutators. */
public final class Channel extends o0_2 {
    public static final Channel DEFAULT_INSTANCE = new Channel();

    public String name = "";
    public final List<StreamInfo> items = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<StreamInfo> getItems() {
        return items;
    }

    static void setName(Channel channel, String name) {
        // A null name is stored as "", so the name never becomes null through this setter.
        channel.name = name == null ? "" : name;
    }

    static void addItem(Channel channel, StreamInfo streamInfo) {
        channel.items.add(streamInfo);
    }

    static void clear(Channel channel) {
        channel.items.clear();
    }

    @Override
    protected o0_2 copy() {
        Channel copy = new Channel();
        copy.name = name;
        // A shallow copy: the new list holds the same StreamInfo objects, but adding to or
        // clearing one channel's list leaves the other's list unchanged.
        copy.items.addAll(items);
        return copy;
    }
}

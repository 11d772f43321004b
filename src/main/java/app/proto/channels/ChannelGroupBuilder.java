/*
 * A protobuf builder for ChannelGroup. Each mutator calls copyOnWrite before changing the held
 * ChannelGroup instance.
 */
package app.proto.channels;

import com.google.protobuf.j0_2;
import com.google.protobuf.o0_2;
import com.google.protobuf.z1_2;

public final class ChannelGroupBuilder extends j0_2 implements z1_2 {
    public final void addItem(ChannelBuilder channelBuilder) {
        copyOnWrite();
        // The ChannelBuilder is built into a Channel at the moment it is added, so the group gets
        // whatever that builder holds at this call.
        ChannelGroup.addItem((ChannelGroup) this.instance, (Channel) channelBuilder.build());
    }

    public final void clear() {
        copyOnWrite();
        ChannelGroup.clear((ChannelGroup) this.instance);
    }

    public ChannelGroupBuilder(o0_2 protobufList) {
        super(protobufList);
    }
}

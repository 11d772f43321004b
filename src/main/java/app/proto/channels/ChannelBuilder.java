/*
 * A protobuf builder for Channel. Each mutator first calls copyOnWrite and then applies its change
 * to the held Channel instance through Channel's static helpers.
 */
package app.proto.channels;

import com.google.protobuf.j0_2;
import com.google.protobuf.o0_2;
import com.google.protobuf.z1_2;

public final class ChannelBuilder extends j0_2 implements z1_2 {
    public final void clear() {
        copyOnWrite();
        Channel.clear((Channel) this.instance);
    }

    public final void setName(String str) {
        copyOnWrite();
        Channel.setName((Channel) this.instance, str);
    }

    public final void addItem(StreamInfo streamInfo) {
        copyOnWrite();
        Channel.addItem((Channel) this.instance, streamInfo);
    }

    public ChannelBuilder(o0_2 protobufList) {
        super(protobufList);
    }
}

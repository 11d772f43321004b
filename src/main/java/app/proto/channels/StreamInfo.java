package app.proto.channels;

import com.google.protobuf.o0_2;

/** One stream of a channel: its name and URL. */
public final class StreamInfo extends o0_2 {
    public static final StreamInfo DEFAULT_INSTANCE = new StreamInfo();

    public String name = "";
    public String url = "";

    @Override
    protected o0_2 copy() {
        StreamInfo copy = new StreamInfo();
        copy.name = name;
        copy.url = url;
        return copy;
    }
}

/*
 * Five buffer durations held as final fields; the constructor checks neither their order nor their
 * range, so callers must pass consistent values.
 */
package ui;

/** Player buffer durations of one preset, in milliseconds. */
public final class BufferConfig {
    public final int playbackMs;
    public final int minMs;
    public final int maxMs;
    public final int rebufferMs;
    public final int backBufferMs;

    public BufferConfig(int playbackMs, int minMs, int maxMs, int rebufferMs, int backBufferMs) {
        this.playbackMs = playbackMs;
        this.minMs = minMs;
        this.maxMs = maxMs;
        this.rebufferMs = rebufferMs;
        this.backBufferMs = backBufferMs;
    }
}

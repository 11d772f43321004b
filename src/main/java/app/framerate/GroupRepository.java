package app.framerate;

/**
 * Links the frame rate estimator to its controller: estimates are submitted as source
 * "FrameRateEstimator", and a stall of the frames makes the controller check the player again.
 */
public final class GroupRepository implements FrameRateEstimator.Listener {
    public final FrameRateController controller;

    public GroupRepository(FrameRateController controller) {
        this.controller = controller;
    }

    @Override
    public void onEstimate(float fps) {
        // Frames are reported on the playback thread; the controller runs on the main thread.
        controller.getHandler().post(() -> controller.submitFrameRate("FrameRateEstimator", fps));
    }

    @Override
    public void onFramesStalled() {
        controller.getHandler().post(() -> controller.scheduleCheck(false));
    }
}

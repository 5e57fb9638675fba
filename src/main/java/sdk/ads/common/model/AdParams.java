package sdk.ads.common.model;

/**
 * The host's settings for a video ad: whether it starts muted.
 */
public class AdParams {

    private final boolean muted;

    public AdParams(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }
}

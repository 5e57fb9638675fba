/*
 * Ad display options; only whether sound starts muted.
 */
package sdk.ads.common.model;

public class AdParams {

    private final boolean muted;

    public AdParams(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }
}

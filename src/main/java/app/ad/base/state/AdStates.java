/*
 * Load states: fetchAd sets LOADING, and setResult sets LOADED or FAILED.
 */
package app.ad.base.state;

public class AdStates {

    public enum AdLoadState {
        LOADING, LOADED, FAILED
    }
}

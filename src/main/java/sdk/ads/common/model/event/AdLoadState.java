/*
 * Video states passed to AdEventReporter.
 */
package sdk.ads.common.model.event;

public enum AdLoadState {
    PLAYEND
}

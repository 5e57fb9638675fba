/*
 * Holds a slot id and a refresh value, both fixed at construction; BaseAdView reads the slot id.
 */
package app.ad.base.request;

public class AdRequest {

    private final String slotId;
    private final int refresh;

    public AdRequest(String slotId, int refresh) {
        this.slotId = slotId;
        this.refresh = refresh;
    }

    public String getSlotId() {
        return slotId;
    }

    public int getRefresh() {
        return refresh;
    }
}

/*
 * Mutable record of one load outcome, filled through chained setters that each return this, and
 * read by BaseAdView's load callback for its report and for building an AdError. Fields never set
 * keep Java defaults: success false, type and code 0, strings and extras null.
 */
package app.ad.base.util;

public class AdLoadResult {

    private int type;
    private boolean success;
    private int errorCode;
    private String errorMsg;
    private String adId;
    private String requestId;
    private String sourceId;
    /**
     * Stored as given, not copied.
     */
    private int[] extras;

    /**
     * The value the load callback sends as the report's type, for example
     * AdReportConstants.Type.DEFAULT.
     */
    public AdLoadResult setType(int type) {
        this.type = type;
        return this;
    }

    public AdLoadResult setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public AdLoadResult setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public AdLoadResult setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    public AdLoadResult setAdId(String adId) {
        this.adId = adId;
        return this;
    }

    public AdLoadResult setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public AdLoadResult setSourceId(String sourceId) {
        this.sourceId = sourceId;
        return this;
    }

    public AdLoadResult setExtras(int[] extras) {
        this.extras = extras;
        return this;
    }

    public int getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getAdId() {
        return adId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public int[] getExtras() {
        return extras;
    }
}

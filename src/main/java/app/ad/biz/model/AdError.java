/*
 * Immutable error with a code, a message and an optional source id, request id and extras; the
 * four-argument constructor leaves the source id null.
 */
package app.ad.biz.model;

public class AdError {

    private final int code;
    private final String message;
    private final String sourceId;
    private final String requestId;
    /**
     * Stored as given, not copied.
     */
    private final int[] extras;

    public AdError(int code, String message, String sourceId, String requestId, int[] extras) {
        this.code = code;
        this.message = message;
        this.sourceId = sourceId;
        this.requestId = requestId;
        this.extras = extras;
    }

    public AdError(int code, String message, String requestId, int[] extras) {
        this(code, message, null, requestId, extras);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getRequestId() {
        return requestId;
    }

    public int[] getExtras() {
        return extras;
    }
}

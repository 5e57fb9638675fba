/*
 * Report constants; Type.DEFAULT is the type toResult puts on a failed load result.
 */
package app.ad.base.report;

public interface AdReportConstants {

    interface Type {
        int DEFAULT = 0;
    }
}

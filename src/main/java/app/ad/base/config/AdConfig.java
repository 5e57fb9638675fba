package app.ad.base.config;

/**
 * Library settings. The ad server's base URL comes from the system property {@code ad.server}.
 */
public class AdConfig {

    private static final AdConfig INSTANCE = new AdConfig();

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    public int getRefreshInterval() {
        return 30;
    }

    public String getServerUrl() {
        // Null until the ad.server system property is set; fetch and report URLs build on it.
        return System.getProperty("ad.server");
    }
}

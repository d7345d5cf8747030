/*
 * Holds the settings an app hands to initialisation. aid and channel are fixed at construction and
 * have no setters. Every other field keeps its Java default until its setter runs: null for the
 * strings and UriConfig, false for the three switches. Each getter returns the stored value
 * unchanged.
 */
package applog.api;

/**
 * What an app gives AppLog.init: its app id, channel and the SDK's settings.
 */
public class InitConfig {

    private final String aid;
    private final String channel;
    private String spName;
    private String appName;
    /**
     * Stays null until setUriConfig is called. UriConfig.createByDomain builds one whose addresses
     * all share a single domain.
     */
    private UriConfig uriConfig;
    /**
     * This and the two H5 switches start false, so those features stay off unless the app turns
     * them on.
     */
    private boolean autoTrackEnabled;
    private boolean h5BridgeEnabled;
    private boolean h5CollectEnabled;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public String getAid() {
        return aid;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * The SharedPreferences file that keeps ids and settings.
     */
    public String getSpName() {
        return spName;
    }

    public void setSpName(String spName) {
        this.spName = spName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public UriConfig getUriConfig() {
        return uriConfig;
    }

    public void setUriConfig(UriConfig uriConfig) {
        this.uriConfig = uriConfig;
    }

    public boolean isAutoTrackEnabled() {
        return autoTrackEnabled;
    }

    public void setAutoTrackEnabled(boolean autoTrackEnabled) {
        this.autoTrackEnabled = autoTrackEnabled;
    }

    public boolean isH5BridgeEnabled() {
        return h5BridgeEnabled;
    }

    public void setH5BridgeEnabled(boolean h5BridgeEnabled) {
        this.h5BridgeEnabled = h5BridgeEnabled;
    }

    public boolean isH5CollectEnabled() {
        return h5CollectEnabled;
    }

    public void setH5CollectEnabled(boolean h5CollectEnabled) {
        this.h5CollectEnabled = h5CollectEnabled;
    }
}

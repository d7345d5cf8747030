/*
 * Holds six endpoint addresses, each fixed at construction. createByDomain derives all six by
 * appending fixed service paths to a single domain, while the constructor lets each address be
 * chosen separately.
 */
package applog.api;

/**
 * The collection server's addresses that the SDK posts to.
 */
public class UriConfig {

    private final String registerUri;
    private final String sendUri;
    private final String abUri;
    private final String profileUri;
    private final String bindUri;
    private final String debugUri;

    /**
     * Stores the addresses as given, with no check for null or format.
     */
    public UriConfig(String registerUri, String sendUri, String abUri, String profileUri, String bindUri,
                     String debugUri) {
        this.registerUri = registerUri;
        this.sendUri = sendUri;
        this.abUri = abUri;
        this.profileUri = profileUri;
        this.bindUri = bindUri;
        this.debugUri = debugUri;
    }

    /**
     * Every address under one domain, such as "http://127.0.0.1:8080".
     */
    public static UriConfig createByDomain(String domain) {
        return new UriConfig(domain + "/service/2/device_register/", domain + "/service/2/app_log/",
                domain + "/service/2/abtest_config/", domain + "/service/2/profile/",
                domain + "/service/2/id_bind/", domain + "/service/2/debug/");
    }

    public String getRegisterUri() {
        return registerUri;
    }

    public String getSendUri() {
        return sendUri;
    }

    public String getAbUri() {
        return abUri;
    }

    public String getProfileUri() {
        return profileUri;
    }

    public String getBindUri() {
        return bindUri;
    }

    public String getDebugUri() {
        return debugUri;
    }
}

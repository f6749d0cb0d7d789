package ch.evvarix.nfcapp.cloud;

import java.security.KeyStore;

/**
 * The clouds the app can talk to. The base URL of the client API is not built in: it comes from
 * the system property {@value #CLOUD_URL_PROPERTY} (e.g. "https://cloud.example/", or the stand-in
 * on loopback in tests), so every environment points where that setting says. The key store holds
 * the certificates the cloud's TLS connection is trusted by (R.raw.keystore, set at start).
 */
public enum CloudEnvironment {
    LOCAL("local"),
    DEVELOPMENT("development"),
    UAT("uat"),
    PREVIEW("preview"),
    PRODUCTION("production");

    public static final String CLOUD_URL_PROPERTY = "evvarix.cloud.url";

    private final String environmentName;

    private KeyStore keyStore;

    CloudEnvironment(String environmentName) {
        this.environmentName = environmentName;
    }

    public String getEnvironmentName() {
        return environmentName;
    }

    /**
     * The base URL of the client API, ending in a slash; the API paths are appended to it.
     */
    public String getClientApiUrl() {
        String url = System.getProperty(CLOUD_URL_PROPERTY + "." + environmentName, System.getProperty(CLOUD_URL_PROPERTY));
        if (url == null) {
            throw new IllegalStateException("No cloud URL set: system property " + CLOUD_URL_PROPERTY);
        }
        return url.endsWith("/") ? url : url + "/";
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public void setKeyStore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }
}

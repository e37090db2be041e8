/*
 * Stand-in for the host server's ProxyManager: reports the server's outbound proxy setting.
 * Here the setting is the JVM's {@code https.proxyHost}, {@code https.proxyPort},
 * {@code https.proxyUser} and {@code https.proxyPassword} system properties, read at each call.
 */
package coldfusion.server.proxy;

/** The server's outbound proxy setting. */
public final class ProxyManager {

    private static final ProxyManager INSTANCE = new ProxyManager();

    private ProxyManager() {
    }

    /** Returns the proxy manager. */
    public static ProxyManager getInstance() {
        return INSTANCE;
    }

    /** Returns the current proxy setting; never null (a null host means no proxy). */
    public ProxyServerDetails getProxyServerDetails() {
        String host = blankToNull(System.getProperty("https.proxyHost"));
        int port = -1;
        String portText = blankToNull(System.getProperty("https.proxyPort"));
        if (portText != null) {
            try {
                port = Integer.parseInt(portText.trim());
            } catch (NumberFormatException e) {
                port = -1;
            }
        }
        return new ProxyServerDetails(host, port, blankToNull(System.getProperty("https.proxyUser")),
                System.getProperty("https.proxyPassword"));
    }

    private static String blankToNull(String value) {
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    /** A proxy setting: host, port and optional credentials. */
    public static final class ProxyServerDetails {

        private final String proxyHost;
        private final int proxyPort;
        private final String proxyUsername;
        private final String proxyPassword;

        /** Creates a setting; a null host means no proxy, a port of -1 means none was given. */
        public ProxyServerDetails(String proxyHost, int proxyPort, String proxyUsername, String proxyPassword) {
            this.proxyHost = proxyHost;
            this.proxyPort = proxyPort;
            this.proxyUsername = proxyUsername;
            this.proxyPassword = proxyPassword;
        }

        /** Returns the proxy host, or null when no proxy is set. */
        public String getProxyHost() {
            return proxyHost;
        }

        /** Returns the proxy port, or -1 when none is set. */
        public int getProxyPort() {
            return proxyPort;
        }

        /** Returns the proxy user name, or null. */
        public String getProxyUsername() {
            return proxyUsername;
        }

        /** Returns the proxy password, or null. */
        public String getProxyPassword() {
            return proxyPassword;
        }
    }
}

/*
 * Stand-in for the host server's FelixUtil: helpers the host's bundles use with the Felix
 * framework.
 */
package coldfusion.server.felix;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/** Helpers for bundles running in the Felix framework. */
public final class FelixUtil {

    private FelixUtil() {
    }

    /**
     * Takes a stopping bundle's service out of the registry by unregistering
     * {@code registration}.
     *
     * @param bundleName   the bundle's name (for the caller's records)
     * @param context      the bundle's context
     * @param registration the service registration the bundle's start made
     */
    @SuppressWarnings("rawtypes")
    public static void stopBundle(String bundleName, BundleContext context, ServiceRegistration registration) {
        registration.unregister();
    }
}

/*
 * OSGi bundle activator for the Pub/Sub service. On start it registers a new PubSubServiceImpl
 * under the PubSubService interface name and keeps the registration. On stop it passes that
 * registration to FelixUtil to stop the bundle.
 */
package coldfusion.cloud.gcp.pubsub.felix;

import coldfusion.cloud.gcp.pubsub.exception.PubSubException;
import coldfusion.cloud.gcp.pubsub.impl.PubSubServiceImpl;
import coldfusion.osgi.services.PubSubService;
import coldfusion.server.felix.FelixUtil;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class PubSubServiceActivator implements BundleActivator {
    private ServiceRegistration serviceReg;

    public PubSubServiceActivator() {
    }

    @Override
    public void start(BundleContext context) throws Exception {
        try {
            // No service properties are passed (null).
            serviceReg = context.registerService(PubSubService.class.getName(), new PubSubServiceImpl(), null);
        } catch (Throwable e) {
            // Any Throwable, Errors included, is rethrown as a PubSubException with the original
            // as its cause.
            throw new PubSubException(e.getMessage(), e);
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // If start failed, serviceReg is still null here.
        FelixUtil.stopBundle("gcppubsub", context, serviceReg);
    }
}

// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.android;

import org.fourthline.cling.UpnpServiceConfiguration;
import org.fourthline.cling.transport.impl.RecoveringGENAEventProcessorImpl;
import org.fourthline.cling.transport.impl.RecoveringSOAPActionProcessorImpl;
import org.fourthline.cling.transport.spi.GENAEventProcessor;
import org.fourthline.cling.transport.spi.SOAPActionProcessor;

public class AndroidUpnpServiceConfiguration implements UpnpServiceConfiguration {
    /**
     * How often a local device announces itself; the replacement offers no local devices.
     */
    public int getAliveIntervalMillis() {
        return 0;
    }

    @Override
    public SOAPActionProcessor getSoapActionProcessor() {
        return new RecoveringSOAPActionProcessorImpl();
    }

    public GENAEventProcessor getGenaEventProcessor() {
        return new RecoveringGENAEventProcessorImpl();
    }

    /**
     * Null keeps the max age that remote devices announce; the replacement keeps devices until
     * shutdown.
     */
    public Integer getRemoteDeviceMaxAgeSeconds() {
        return null;
    }
}

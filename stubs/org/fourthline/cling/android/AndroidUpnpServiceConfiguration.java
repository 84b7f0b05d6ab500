// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.android;

import org.fourthline.cling.UpnpServiceConfiguration;
import org.fourthline.cling.transport.impl.RecoveringGENAEventProcessorImpl;
import org.fourthline.cling.transport.impl.RecoveringSOAPActionProcessorImpl;
import org.fourthline.cling.transport.spi.GENAEventProcessor;
import org.fourthline.cling.transport.spi.SOAPActionProcessor;

public class AndroidUpnpServiceConfiguration implements UpnpServiceConfiguration {
    @Override
    public int getAliveIntervalMillis() {
        return 0;
    }

    @Override
    public SOAPActionProcessor getSoapActionProcessor() {
        return new RecoveringSOAPActionProcessorImpl();
    }

    @Override
    public GENAEventProcessor getGenaEventProcessor() {
        return new RecoveringGENAEventProcessorImpl();
    }

    @Override
    public Integer getRemoteDeviceMaxAgeSeconds() {
        return null;
    }
}

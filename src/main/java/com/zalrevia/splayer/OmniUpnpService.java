/*
 * Runs the Cling Android UPnP service with a customised configuration: devices announce themselves
 * every 5000 ms, SOAP actions and GENA events are handled by Cling's recovering processors, and
 * remote devices get a fixed max age of zero seconds instead of the default.
 */
package com.zalrevia.splayer;

import org.fourthline.cling.UpnpServiceConfiguration;
import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.transport.impl.RecoveringGENAEventProcessorImpl;
import org.fourthline.cling.transport.impl.RecoveringSOAPActionProcessorImpl;
import org.fourthline.cling.transport.spi.GENAEventProcessor;
import org.fourthline.cling.transport.spi.SOAPActionProcessor;

public class OmniUpnpService extends AndroidUpnpServiceImpl {
    @Override
    protected UpnpServiceConfiguration createConfiguration() {
        return new AndroidUpnpServiceConfiguration() {
            @Override
            public int getAliveIntervalMillis() {
                return 5000;
            }

            @Override
            public SOAPActionProcessor getSoapActionProcessor() {
                // The recovering variants attempt to parse malformed XML from other devices before
                // failing.
                return new RecoveringSOAPActionProcessorImpl();
            }

            @Override
            public GENAEventProcessor getGenaEventProcessor() {
                return new RecoveringGENAEventProcessorImpl();
            }

            @Override
            public Integer getRemoteDeviceMaxAgeSeconds() {
                return 0;
            }
        };
    }
}

// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

public class UpnpServiceImpl implements UpnpService {
    private final Registry registry_ = new Registry();
    private final ControlPoint controlPoint_;

    public UpnpServiceImpl(UpnpServiceConfiguration configuration) {
        controlPoint_ = new ControlPoint(configuration, registry_);
    }

    @Override
    public Registry getRegistry() {
        return registry_;
    }

    @Override
    public ControlPoint getControlPoint() {
        return controlPoint_;
    }

    @Override
    public void shutdown() {
        controlPoint_.shutdown();
        registry_.removeAllRemoteDevices();
    }
}

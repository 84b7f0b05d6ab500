// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.ServiceType;

import java.net.URL;

public class Service {
    private final ServiceType serviceType_;
    private final URL controlURL_;

    public Service(ServiceType serviceType, URL controlURL) {
        serviceType_ = serviceType;
        controlURL_ = controlURL;
    }

    public ServiceType getServiceType() {
        return serviceType_;
    }

    public URL getControlURL() {
        return controlURL_;
    }
}

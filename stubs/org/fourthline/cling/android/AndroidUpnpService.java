// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.android;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

public interface AndroidUpnpService {
    UpnpService get();

    Registry getRegistry();

    ControlPoint getControlPoint();
}

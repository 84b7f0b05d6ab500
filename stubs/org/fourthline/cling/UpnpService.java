// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

public interface UpnpService {
    Registry getRegistry();

    ControlPoint getControlPoint();

    /**
     * Stops a running search and forgets the devices found.
     */
    void shutdown();
}

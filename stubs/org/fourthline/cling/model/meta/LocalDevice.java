// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.model.meta;

import java.util.List;

/**
 * A device that this host offers; the replacement offers none.
 */
public class LocalDevice extends Device {
    public LocalDevice(String udn, DeviceDetails details, List<Service> services) {
        super(udn, details, services);
    }
}

// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.model.types;

/**
 * A service type of the UPnP forum, in the schemas-upnp-org namespace.
 */
public class UDAServiceType extends ServiceType {
    public UDAServiceType(String type) {
        super("schemas-upnp-org", type, 1);
    }
}

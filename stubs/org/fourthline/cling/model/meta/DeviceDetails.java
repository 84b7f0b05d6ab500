// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.model.meta;

public class DeviceDetails {
    private final String friendlyName_;

    public DeviceDetails(String friendlyName) {
        friendlyName_ = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName_;
    }
}

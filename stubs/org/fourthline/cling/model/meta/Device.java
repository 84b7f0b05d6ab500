// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.ServiceType;

import java.util.List;

/**
 * A UPnP device, the same device as another when their UDNs are equal. Its services are null
 * until its description has been read.
 */
public abstract class Device {
    private final String udn_;
    private final DeviceDetails details_;
    private final List<Service> services_;

    protected Device(String udn, DeviceDetails details, List<Service> services) {
        udn_ = udn;
        details_ = details;
        services_ = services;
    }

    public String getUdn() {
        return udn_;
    }

    public DeviceDetails getDetails() {
        return details_;
    }

    public boolean isFullyHydrated() {
        return services_ != null;
    }

    /**
     * The first service of the type, or of a later version of it; null when there is none.
     */
    public Service findService(ServiceType serviceType) {
        if (services_ != null) {
            for (Service service : services_) {
                if (service.getServiceType().implementsVersion(serviceType)) {
                    return service;
                }
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && udn_.equals(((Device) o).udn_);
    }

    @Override
    public int hashCode() {
        return udn_.hashCode();
    }
}

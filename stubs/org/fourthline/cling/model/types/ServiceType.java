// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.model.types;

/**
 * A service type such as urn:schemas-upnp-org:service:ContentDirectory:1.
 */
public class ServiceType {
    private final String namespace_;
    private final String type_;
    private final int version_;

    public ServiceType(String namespace, String type, int version) {
        namespace_ = namespace;
        type_ = type;
        version_ = version;
    }

    /**
     * Reads "urn:NAMESPACE:service:TYPE:VERSION".
     */
    public static ServiceType valueOf(String urn) {
        String[] parts = urn.trim().split(":");
        if (parts.length != 5 || !parts[0].equals("urn") || !parts[2].equals("service")) {
            throw new IllegalArgumentException("Not a service type: " + urn);
        }
        return new ServiceType(parts[1], parts[3], Integer.parseInt(parts[4]));
    }

    /**
     * True when this is the same type as the given one, at its version or a later one.
     */
    public boolean implementsVersion(ServiceType that) {
        return namespace_.equals(that.namespace_) && type_.equals(that.type_)
                && version_ >= that.version_;
    }

    @Override
    public String toString() {
        return "urn:" + namespace_ + ":service:" + type_ + ":" + version_;
    }
}

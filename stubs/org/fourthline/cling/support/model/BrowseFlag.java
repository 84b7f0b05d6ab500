// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.support.model;

public enum BrowseFlag {
    METADATA("BrowseMetadata"),
    DIRECT_CHILDREN("BrowseDirectChildren");

    private final String protocolString_;

    BrowseFlag(String protocolString) {
        protocolString_ = protocolString;
    }

    @Override
    public String toString() {
        return protocolString_;
    }
}

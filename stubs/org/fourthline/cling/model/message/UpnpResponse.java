// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.model.message;

public class UpnpResponse {
    private final int statusCode_;
    private final String statusMessage_;

    public UpnpResponse(int statusCode, String statusMessage) {
        statusCode_ = statusCode;
        statusMessage_ = statusMessage;
    }

    public int getStatusCode() {
        return statusCode_;
    }

    public String getResponseDetails() {
        return statusCode_ + " " + statusMessage_;
    }
}

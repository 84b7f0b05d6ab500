// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.model.types;

public enum ErrorCode {
    ACTION_FAILED(501, "Action failed");

    private final int code_;
    private final String description_;

    ErrorCode(int code, String description) {
        code_ = code;
        description_ = description;
    }

    public int getCode() {
        return code_;
    }

    public String getDescription() {
        return description_;
    }
}

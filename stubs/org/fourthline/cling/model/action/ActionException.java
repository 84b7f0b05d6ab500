// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.model.action;

import org.fourthline.cling.model.types.ErrorCode;

public class ActionException extends Exception {
    private final int errorCode_;

    public ActionException(int errorCode, String message) {
        super(message);
        errorCode_ = errorCode;
    }

    public ActionException(ErrorCode errorCode, String message, Throwable cause) {
        super(errorCode.getDescription() + ". " + message + ".", cause);
        errorCode_ = errorCode.getCode();
    }

    public int getErrorCode() {
        return errorCode_;
    }
}

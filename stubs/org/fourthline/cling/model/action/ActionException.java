// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.model.action;

import org.fourthline.cling.model.types.ErrorCode;

public class ActionException extends Exception {
    public ActionException(int errorCode, String message) {
        super(message + " (" + errorCode + ")");
    }

    public ActionException(ErrorCode errorCode, String message, Throwable cause) {
        super(errorCode.getDescription() + ". " + message + ".", cause);
    }
}

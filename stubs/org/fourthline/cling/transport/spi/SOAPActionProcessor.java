// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.transport.spi;

import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;

public interface SOAPActionProcessor {
    /**
     * The SOAP envelope that asks for the invocation's action with its input arguments.
     */
    String writeBody(ActionInvocation invocation);

    /**
     * Stores the response's output arguments in the invocation; a SOAP fault is thrown.
     */
    void readBody(String body, ActionInvocation invocation) throws ActionException;
}

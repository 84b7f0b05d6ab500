// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling;

import org.fourthline.cling.transport.spi.SOAPActionProcessor;

public interface UpnpServiceConfiguration {
    SOAPActionProcessor getSoapActionProcessor();
}

// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.transport.impl;

import org.fourthline.cling.transport.spi.GENAEventProcessor;

public class RecoveringGENAEventProcessorImpl implements GENAEventProcessor {
}

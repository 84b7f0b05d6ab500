// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.transport.spi;

/**
 * Reads event messages; this replacement subscribes to no events.
 */
public interface GENAEventProcessor {
}

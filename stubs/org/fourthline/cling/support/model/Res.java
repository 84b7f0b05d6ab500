// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.support.model;

/**
 * One resource of a DIDL object: its URL and, for a video, its resolution such as "640x360".
 */
public class Res {
    private final String value_;
    private final String resolution_;

    public Res(String value, String resolution) {
        value_ = value;
        resolution_ = resolution;
    }

    public String getValue() {
        return value_;
    }

    public String getResolution() {
        return resolution_;
    }
}

// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.support.model.container;

import org.fourthline.cling.support.model.DIDLObject;

public class Container extends DIDLObject {
    private final Integer childCount_;

    public Container(String id, String title, String creator, Integer childCount) {
        super(id, title, creator);
        childCount_ = childCount;
    }

    /**
     * Null when the server does not tell.
     */
    public Integer getChildCount() {
        return childCount_;
    }
}

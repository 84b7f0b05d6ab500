// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.support.model.item;

import org.fourthline.cling.support.model.DIDLObject;

public class Item extends DIDLObject {
    public Item(String id, String title, String creator) {
        super(id, title, creator);
    }
}

// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.support.model;

public class SortCriterion {
    private final boolean ascending_;
    private final String propertyName_;

    public SortCriterion(boolean ascending, String propertyName) {
        ascending_ = ascending;
        propertyName_ = propertyName;
    }

    /**
     * As the SortCriteria argument writes it, e.g. "+dc:title".
     */
    @Override
    public String toString() {
        return (ascending_ ? "+" : "-") + propertyName_;
    }
}

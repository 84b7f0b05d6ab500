// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.support.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A container or an item of a ContentDirectory.
 */
public abstract class DIDLObject {
    public abstract static class Property<V> {
        private final V value_;

        protected Property(V value) {
            value_ = value;
        }

        public V getValue() {
            return value_;
        }

        public static class UPNP {
            public static class GENRE extends Property<String> {
                public GENRE(String value) {
                    super(value);
                }
            }
        }
    }

    /**
     * Only id, title and creator are kept here; Cling's DIDLObject also holds the parentID, the
     * restricted flag, the upnp:class and more.
     */
    private final String id_;
    private final String title_;
    private final String creator_;
    private final List<Res> resources_ = new ArrayList<>();
    private final List<Property<?>> properties_ = new ArrayList<>();

    protected DIDLObject(String id, String title, String creator) {
        id_ = id;
        title_ = title;
        creator_ = creator;
    }

    public String getId() {
        return id_;
    }

    public String getTitle() {
        return title_;
    }

    public String getCreator() {
        return creator_;
    }

    public List<Res> getResources() {
        return resources_;
    }

    public Res getFirstResource() {
        return resources_.isEmpty() ? null : resources_.get(0);
    }

    public void addProperty(Property<?> property) {
        properties_.add(property);
    }

    public <V> V getFirstPropertyValue(Class<? extends Property<V>> propertyClass) {
        for (Property<?> property : properties_) {
            if (propertyClass.isInstance(property)) {
                return propertyClass.cast(property).getValue();
            }
        }
        return null;
    }
}

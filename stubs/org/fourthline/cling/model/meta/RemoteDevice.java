// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.ServiceType;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A device on the network, found by its answer to a search.
 */
public class RemoteDevice extends Device {
    private final URL descriptorURL_;

    /**
     * A device known only by its UDN and description URL: not hydrated yet.
     */
    public RemoteDevice(String udn, URL descriptorURL) {
        this(udn, new DeviceDetails(null), null, descriptorURL);
    }

    private RemoteDevice(String udn, DeviceDetails details, List<Service> services,
                         URL descriptorURL) {
        super(udn, details, services);
        descriptorURL_ = descriptorURL;
    }

    /**
     * Fetches the device description and gives the device with its name and services.
     */
    public RemoteDevice hydrate() throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(descriptorURL_.toString());
        Element device = (Element) document.getElementsByTagName("device").item(0);
        String base = text(document.getDocumentElement(), "URLBase");
        URL baseURL = base == null ? descriptorURL_ : new URL(base);
        List<Service> services = new ArrayList<>();
        NodeList serviceElements = device.getElementsByTagName("service");
        for (int i = 0; i < serviceElements.getLength(); i++) {
            Element service = (Element) serviceElements.item(i);
            services.add(new Service(ServiceType.valueOf(text(service, "serviceType")),
                    new URL(baseURL, text(service, "controlURL"))));
        }
        return new RemoteDevice(getUdn(), new DeviceDetails(text(device, "friendlyName")),
                services, descriptorURL_);
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}

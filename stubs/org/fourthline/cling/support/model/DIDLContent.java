// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.support.model;

import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The containers and items of a DIDL-Lite document, in document order.
 */
public class DIDLContent {
    private final List<Container> containers_ = new ArrayList<>();
    private final List<Item> items_ = new ArrayList<>();

    public List<Container> getContainers() {
        return containers_;
    }

    public List<Item> getItems() {
        return items_;
    }

    /**
     * Reads a DIDL-Lite document: ids, dc:title, dc:creator, childCount, upnp:genre, and each
     * res with its resolution.
     */
    public static DIDLContent parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        DIDLContent content = new DIDLContent();
        for (Node node = document.getDocumentElement().getFirstChild(); node != null;
             node = node.getNextSibling()) {
            if (!(node instanceof Element)) {
                continue;
            }
            Element element = (Element) node;
            String id = element.getAttribute("id");
            String title = child(element, "title");
            String creator = child(element, "creator");
            DIDLObject object;
            // Only container and item elements are kept, and every item becomes a plain Item
            // whatever its upnp:class, whereas Cling's DIDLParser builds typed subclasses such as
            // video items from that class.
            if ("container".equals(element.getLocalName())) {
                String childCount = element.getAttribute("childCount");
                Container container = new Container(id, title, creator,
                        childCount.isEmpty() ? null : Integer.valueOf(childCount));
                content.containers_.add(container);
                object = container;
            } else if ("item".equals(element.getLocalName())) {
                Item item = new Item(id, title, creator);
                content.items_.add(item);
                object = item;
            } else {
                continue;
            }
            String genre = child(element, "genre");
            if (genre != null) {
                object.addProperty(new DIDLObject.Property.UPNP.GENRE(genre));
            }
            NodeList resources = element.getElementsByTagNameNS("*", "res");
            for (int i = 0; i < resources.getLength(); i++) {
                Element res = (Element) resources.item(i);
                // Each res keeps only its URL and resolution; protocolInfo, size, duration and the
                // other attributes that Cling's Res carries are dropped.
                object.getResources().add(new Res(res.getTextContent().trim(),
                        res.hasAttribute("resolution") ? res.getAttribute("resolution") : null));
            }
        }
        return content;
    }

    private static String child(Element parent, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }
}

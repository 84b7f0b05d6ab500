// Stand-in for a DLNA media server on the local network (a host that can't be had here): it
// answers SSDP searches on a UDP port of 127.0.0.1, serves its device description and a
// ContentDirectory whose Browse lists a folder tree, and serves the files over HTTP, all on
// loopback.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;
import org.mp4parser.tools.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class DlnaMediaServer {
    private static final String DIDL = "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/";
    private static final String DC = "http://purl.org/dc/elements/1.1/";
    private static final String UPNP = "urn:schemas-upnp-org:metadata-1-0/upnp/";
    private static final String CONTENT_DIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory:1";

    private final File root_;
    private final String friendlyName_;
    private final String udn_ = "uuid:" + UUID.randomUUID();
    private final InetAddress loopback_ = InetAddress.getLoopbackAddress();
    private HttpServer http_;
    private DatagramSocket ssdp_;

    public DlnaMediaServer(File root, String friendlyName) {
        root_ = root;
        friendlyName_ = friendlyName;
    }

    /**
     * The "host:port" that takes SSDP searches.
     */
    public String getSsdpAddress() {
        return loopback_.getHostAddress() + ":" + ssdp_.getLocalPort();
    }

    public void start() throws IOException {
        http_ = HttpServer.create(new InetSocketAddress(loopback_, 0), 0);
        http_.createContext("/description.xml", exchange ->
                reply(exchange, 200, "text/xml", description().getBytes(StandardCharsets.UTF_8)));
        // The device description names /cds.xml as the SCPDURL and /events as the eventSubURL, but
        // start registers no context for either, so both give 404 where a UPnP device would serve
        // its service description and take subscriptions.
        http_.createContext("/control", this::control);
        http_.createContext("/media/", exchange -> {
            File file = new File(root_, exchange.getRequestURI().getPath().substring(7));
            if (file.isFile()) {
                reply(exchange, 200, mimeOf(file), Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, "text/plain", new byte[0]);
            }
        });
        http_.start();
        // This binds an ephemeral loopback port instead of joining the SSDP multicast group on
        // port 1900, so a client must send its searches straight to getSsdpAddress.
        ssdp_ = new DatagramSocket(0, loopback_);
        Thread answering = new Thread(this::answerSearches, "DlnaMediaServer:ssdp");
        answering.setDaemon(true);
        answering.start();
    }

    public void stop() {
        http_.stop(0);
        ssdp_.close();
    }

    private String base() {
        return "http://" + loopback_.getHostAddress() + ":" + http_.getAddress().getPort();
    }

    private void answerSearches() {
        byte[] buffer = new byte[4096];
        while (!ssdp_.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ssdp_.receive(packet);
                // Every M-SEARCH gets the MediaServer answer, whatever ST it asks for, where a
                // UPnP device answers only the search targets it matches.
                if (!new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8)
                        .startsWith("M-SEARCH")) {
                    continue;
                }
                byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n"
                        + "LOCATION: " + base() + "/description.xml\r\n"
                        + "ST: urn:schemas-upnp-org:device:MediaServer:1\r\n"
                        + "USN: " + udn_ + "::urn:schemas-upnp-org:device:MediaServer:1\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8);
                ssdp_.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // closed: the server stops
            }
        }
    }

    private String description() {
        return "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType>"
                + "<friendlyName>" + friendlyName_ + "</friendlyName><UDN>" + udn_ + "</UDN>"
                + "<serviceList><service><serviceType>" + CONTENT_DIRECTORY + "</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:ContentDirectory</serviceId>"
                + "<SCPDURL>/cds.xml</SCPDURL><controlURL>/control</controlURL>"
                + "<eventSubURL>/events</eventSubURL></service></serviceList></device></root>";
    }

    /**
     * The ContentDirectory Browse action: ObjectID "0" is the root folder, other ids are paths
     * under it.
     */
    private void control(HttpExchange exchange) throws IOException {
        try {
            Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(exchange.getRequestBody());
            String objectId = argument(request, "ObjectID");
            // BrowseFlag is never read, so BrowseMetadata on a folder still lists its children
            // instead of the object's own metadata as ContentDirectory specifies, and an item's id
            // gives error 701.
            File folder = objectId.equals("0") ? root_ : new File(root_, objectId);
            if (!folder.isDirectory() || objectId.contains("..")) {
                reply(exchange, 500, "text/xml", soap("s:Fault", "<faultcode>s:Client</faultcode>"
                        + "<faultstring>UPnPError</faultstring><detail><UPnPError xmlns="
                        + "\"urn:schemas-upnp-org:control-1-0\"><errorCode>701</errorCode>"
                        + "<errorDescription>No such object</errorDescription></UPnPError>"
                        + "</detail>"));
                return;
            }
            List<File> children = list(folder);
            Comparator<File> byTitle = Comparator.comparing(DlnaMediaServer::titleOf);
            // Sorting is always by title: only a leading "-" in SortCriteria counts, and the
            // property that it names is ignored.
            children.sort(argument(request, "SortCriteria").startsWith("-")
                    ? byTitle.reversed() : byTitle);
            int start = Integer.parseInt(argument(request, "StartingIndex"));
            int count = Integer.parseInt(argument(request, "RequestedCount"));
            List<File> page = children.subList(Math.min(start, children.size()),
                    count == 0 ? children.size() : Math.min(start + count, children.size()));
            String result = escape(didl(page));
            reply(exchange, 200, "text/xml", soap("u:BrowseResponse xmlns:u=\""
                    + CONTENT_DIRECTORY + "\"", "<Result>" + result + "</Result><NumberReturned>"
                    + page.size() + "</NumberReturned><TotalMatches>" + children.size()
                    + "</TotalMatches><UpdateID>1</UpdateID>"));
        } catch (Exception e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String didl(List<File> page) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().newDocument();
        Element didl = document.createElementNS(DIDL, "DIDL-Lite");
        didl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:dc", DC);
        didl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:upnp", UPNP);
        document.appendChild(didl);
        for (File file : page) {
            String id = root_.toPath().relativize(file.toPath()).toString();
            String parent = file.getParentFile().equals(root_) ? "0"
                    : root_.toPath().relativize(file.getParentFile().toPath()).toString();
            Element element = document.createElementNS(DIDL, file.isDirectory() ? "container" : "item");
            element.setAttribute("id", id);
            element.setAttribute("parentID", parent);
            element.setAttribute("restricted", "1");
            add(element, DC, "dc:title", titleOf(file));
            if (file.isDirectory()) {
                element.setAttribute("childCount", String.valueOf(list(file).size()));
                add(element, UPNP, "upnp:class", "object.container.storageFolder");
            } else {
                add(element, UPNP, "upnp:class", "object.item.videoItem");
                Element res = add(element, DIDL, "res", base() + "/media/"
                        + URLEncoder.encode(id, "UTF-8").replace("+", "%20").replace("%2F", "/"));
                res.setAttribute("protocolInfo", "http-get:*:" + mimeOf(file) + ":*");
                String resolution = resolution(file);
                if (resolution != null) {
                    res.setAttribute("resolution", resolution);
                }
            }
            didl.appendChild(element);
        }
        StringWriter writer = new StringWriter();
        TransformerFactory.newInstance().newTransformer()
                .transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString();
    }

    private static Element add(Element parent, String namespace, String name, String text) {
        Element child = parent.getOwnerDocument().createElementNS(namespace, name);
        child.setTextContent(text);
        parent.appendChild(child);
        return child;
    }

    private static String argument(Document request, String name) {
        Node node = request.getElementsByTagName(name).item(0);
        return node == null ? "" : node.getTextContent().trim();
    }

    private static byte[] soap(String response, String content) {
        String name = response.split(" ")[0];
        return ("<?xml version=\"1.0\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/"
                + "envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<s:Body><" + response + ">" + content + "</" + name + "></s:Body></s:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Sub-folders and files of a known media type.
     */
    private static List<File> list(File folder) {
        File[] files = folder.listFiles();
        List<File> result = new ArrayList<>();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory() || mimeOf(file) != null) {
                result.add(file);
            }
        }
        return result;
    }

    private static String titleOf(File file) {
        String name = file.getName();
        return file.isDirectory() || !name.contains(".") ? name
                : name.substring(0, name.lastIndexOf('.'));
    }

    private static String mimeOf(File file) {
        return URLConnection.guessContentTypeFromName(file.getName());
    }

    /**
     * "WIDTHxHEIGHT" of an MP4 file's video track, or null.
     */
    public static String resolution(File file) {
        try (IsoFile iso = new IsoFile(file)) {
            for (TrackHeaderBox header : Path.<TrackHeaderBox>getPaths(iso, "moov/trak/tkhd")) {
                if (header.getWidth() > 0) {
                    return (int) header.getWidth() + "x" + (int) header.getHeight();
                }
            }
        } catch (Exception e) {
            // not an MP4 file: no resolution
        }
        return null;
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

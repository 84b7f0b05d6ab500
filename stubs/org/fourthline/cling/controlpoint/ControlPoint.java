// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.controlpoint;

import android.util.Log;

import org.fourthline.cling.UpnpServiceConfiguration;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.registry.Registry;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Searches for devices with SSDP and runs actions, each on a thread of its own.
 * <p>
 * The M-SEARCH goes to the SSDP multicast group unless the system property
 * {@value #SSDP_ADDRESS_PROPERTY} names another "host:port".
 */
public class ControlPoint {
    public static final String SSDP_ADDRESS_PROPERTY = "org.fourthline.cling.ssdp.address";
    private static final int MX_SECONDS = 3;

    private final UpnpServiceConfiguration configuration_;
    private final Registry registry_;
    private volatile int searches_;

    public ControlPoint(UpnpServiceConfiguration configuration, Registry registry) {
        configuration_ = configuration;
        registry_ = registry;
    }

    public UpnpServiceConfiguration getConfiguration() {
        return configuration_;
    }

    public void execute(ActionCallback callback) {
        callback.setControlPoint(this);
        new Thread(callback, "ControlPoint:action").start();
    }

    /**
     * Sends an M-SEARCH for all devices and, for MX seconds, hands each new answer to the
     * registry, which reads the device's description.
     */
    public void search() {
        final int search = ++searches_;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] address = System.getProperty(SSDP_ADDRESS_PROPERTY,
                        "239.255.255.250:1900").split(":");
                byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\n"
                        + "MAN: \"ssdp:discover\"\r\nMX: " + MX_SECONDS + "\r\nST: ssdp:all\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII);
                Set<String> found = new HashSet<>();
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.setSoTimeout(200);
                    socket.send(new DatagramPacket(request, request.length,
                            InetAddress.getByName(address[0]), Integer.parseInt(address[1])));
                    long end = System.currentTimeMillis() + MX_SECONDS * 1000;
                    byte[] buffer = new byte[4096];
                    while (System.currentTimeMillis() < end && search == searches_) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        try {
                            socket.receive(packet);
                        } catch (SocketTimeoutException e) {
                            continue;
                        }
                        String location = null;
                        String udn = null;
                        for (String line : new String(packet.getData(), 0, packet.getLength(),
                                StandardCharsets.UTF_8).split("\r\n")) {
                            String name = line.split(":", 2)[0].trim().toUpperCase(Locale.US);
                            String value = line.contains(":") ? line.split(":", 2)[1].trim() : "";
                            if (name.equals("LOCATION")) {
                                location = value;
                            } else if (name.equals("USN")) {
                                udn = value.split("::")[0];
                            }
                        }
                        if (location != null && udn != null && found.add(udn)) {
                            registry_.discover(new RemoteDevice(udn, new URL(location)));
                        }
                    }
                } catch (Exception e) {
                    Log.w("ControlPoint", "SSDP search failed", e);
                }
            }
        }, "ControlPoint:search").start();
    }

    /**
     * Ends a running search.
     */
    public void shutdown() {
        ++searches_;
    }
}

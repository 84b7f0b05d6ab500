// Small working replacement of Cling 2.x (UPnP control point, not served): only the part that
// splayer calls, over SSDP, HTTP and SOAP.
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.RemoteDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The devices found so far; listeners hear of each change on the thread that made it.
 */
public class Registry {
    private final List<DefaultRegistryListener> listeners_ = new CopyOnWriteArrayList<>();
    private final Map<RemoteDevice, RemoteDevice> devices_ = new LinkedHashMap<>();

    public void addListener(DefaultRegistryListener listener) {
        listeners_.add(listener);
    }

    public void removeListener(DefaultRegistryListener listener) {
        listeners_.remove(listener);
    }

    public synchronized Collection<Device> getDevices() {
        return new ArrayList<Device>(devices_.values());
    }

    /**
     * Reads the description of a device that answered a search, then holds it.
     */
    public void discover(RemoteDevice device) {
        for (DefaultRegistryListener listener : listeners_) {
            listener.remoteDeviceDiscoveryStarted(this, device);
        }
        RemoteDevice hydrated;
        try {
            hydrated = device.hydrate();
        } catch (Exception e) {
            for (DefaultRegistryListener listener : listeners_) {
                listener.remoteDeviceDiscoveryFailed(this, device, e);
            }
            return;
        }
        synchronized (this) {
            devices_.put(hydrated, hydrated);
        }
        for (DefaultRegistryListener listener : listeners_) {
            listener.remoteDeviceAdded(this, hydrated);
        }
    }

    public void removeAllRemoteDevices() {
        List<Device> removed;
        synchronized (this) {
            removed = new ArrayList<Device>(devices_.values());
            devices_.clear();
        }
        for (Device device : removed) {
            for (DefaultRegistryListener listener : listeners_) {
                listener.remoteDeviceRemoved(this, (RemoteDevice) device);
            }
        }
    }
}

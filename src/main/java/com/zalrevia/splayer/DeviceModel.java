package com.zalrevia.splayer;

import android.content.Context;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;

/**
 * Shows a DLNA device as a list row. Two models are equal when they wrap the same device, so a
 * device announced again replaces its row.
 */
public class DeviceModel implements CustomListItem {
    private final Device device_;

    public DeviceModel(Device device) {
        device_ = device;
    }

    public Device getDevice() {
        return device_;
    }

    /**
     * The device's ContentDirectory service, or null when it has none.
     */
    public Service getContentDirectory() {
        return device_.findService(new UDAServiceType("ContentDirectory"));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceModel && device_.equals(((DeviceModel) o).device_);
    }

    @Override
    public int hashCode() {
        return device_.hashCode();
    }

    @Override
    public int getIconResourceId() {
        return R.drawable.ic_folder;
    }

    @Override
    public Long getThumbnailId() {
        return null;
    }

    @Override
    public String getTitle() {
        return device_.getDetails().getFriendlyName();
    }

    @Override
    public String getDescription(Context applicationContext) {
        return null;
    }

    @Override
    public String getDescription2(Context applicationContext) {
        return null;
    }
}

/*
 * Lists DLNA media servers found on the local network and lets the user browse their folders down
 * to a playable video. On resume it binds a UPnP service when Wi-Fi or Ethernet is up. It then
 * fills a device list from the service's registry and keeps it current through registry callbacks
 * marshalled onto the UI thread. Each opened folder pushes a new adapter onto a stack that back
 * presses pop. A connectivity receiver pauses and resumes this flow as the network comes and goes.
 * Every pause unbinds the service and stops each adapter's thumbnail work.
 */
package com.zalrevia.splayer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.ArrayList;
import java.util.Stack;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ErrorCode;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.support.contentdirectory.callback.Browse;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.SortCriterion;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;

public class DlnaFragment extends ListFragment {

    private static final String LOG_TAG = "DlnaFragment";

    /**
     * Last known connectivity state, used to ignore notifications that report no change.
     */
    boolean localNetworkConnected_ = false;
    boolean isBound_ = false;
    private CustomListAdapter deviceListAdapter_;
    /**
     * Bottom entry is always the device list; each entry above holds one opened folder, so the top
     * matches the folder on screen.
     */
    private Stack<CustomListAdapter> adaptersStack_;
    private AndroidUpnpService service_;
    private BroadcastReceiver networkStateBroadcastReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = localNetworkConnected();
            // A notification delivered right after registering, which reports the same state that
            // onResume just stored, counts as a repeat.
            if (localNetworkConnected_ == connected) {
                Log.d(LOG_TAG, "repeated local network connectivity notification");
            } else {
                localNetworkConnected_ = connected;
                if (localNetworkConnected_) {
                    resume();
                    showToast(R.string.connected_to_local_network);
                } else {
                    pause();
                    // On disconnect the browse history is discarded and a fresh empty device list
                    // is shown.
                    resetAdapters();
                    showToast(R.string.disconnected_from_local_network);
                }
            }
        }
    };

    private void addDevice(Device device) {
        // Switches from the progress bar to the list as soon as the first device is seen.
        showList();
        DeviceModel deviceModel = new DeviceModel(device);
        // Devices without a content directory cannot be browsed, so they are never listed.
        if (deviceModel.getContentDirectory() != null) {
            // getPosition matches through DeviceModel's equals, so a rediscovered device takes its
            // old row instead of being listed twice.
            int position = deviceListAdapter_.getPosition(deviceModel);
            if (position >= 0) {
                // Device already in the list, re-set new value at same position
                deviceListAdapter_.remove(deviceModel);
                deviceListAdapter_.insert(deviceModel, position);
            } else {
                deviceListAdapter_.add(deviceModel);
            }
        }
    }

    private void removeDevice(Device device) {
        showList();
        deviceListAdapter_.remove(new DeviceModel(device));
    }

    /**
     * Receives the bound UPnP service once binding completes.
     */
    private ServiceConnection serviceConnection_ = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            service_ = (AndroidUpnpService) service;

            // Get ready for future device advertisements
            service_.getRegistry().addListener(deviceListener_);

            // Now add all devices to the list we already know about
            for (Device device : service_.getRegistry().getDevices()) {
                addDevice(device);
            }

            // Search for devices on the network
            service_.getControlPoint().search();
        }

        public void onServiceDisconnected(ComponentName className) {
            // Called only when the service ends unexpectedly; the binding itself remains, so
            // isBound_ is left unchanged.
            service_ = null;
        }
    };

    /**
     * Cling calls these methods off the UI thread, so each one forwards to the UI thread before
     * the adapter is touched.
     */
    private DefaultRegistryListener deviceListener_ = new DefaultRegistryListener() {

        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
            // Devices are listed as soon as discovery starts; a failed discovery removes them
            // again.
            onDeviceAdded(device);
        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
            onDeviceRemoved(device);
        }

        @Override
        public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
            onDeviceAdded(device);
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
            onDeviceRemoved(device);
        }

        @Override
        public void localDeviceAdded(Registry registry, LocalDevice device) {
            onDeviceAdded(device);
        }

        @Override
        public void localDeviceRemoved(Registry registry, LocalDevice device) {
            onDeviceRemoved(device);
        }

        private void onDeviceAdded(final Device device) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    addDevice(device);
                }
            });
        }

        private void onDeviceRemoved(final Device device) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    removeDevice(device);
                }
            });
        }
    };

    /**
     * Binds through the application context, and unbindServiceConnection must use the same
     * context. isBound_ becomes true before onServiceConnected runs, so service_ may still be null
     * while bound.
     */
    private void bindServiceConnection() {

        getActivity().getApplicationContext().bindService(
                new Intent(getActivity(), OmniUpnpService.class),
                serviceConnection_, Context.BIND_AUTO_CREATE
        );
        isBound_ = true;
    }

    private void unbindServiceConnection() {
        if (isBound_) {
            // service_ is null if the connection never completed, and then there is no listener to
            // remove.
            if (service_ != null) {
                service_.getRegistry().removeListener(deviceListener_);
            }
            getActivity().getApplicationContext().unbindService(serviceConnection_);
            isBound_ = false;
            // The stack was shut down in pause(), so its reference goes too.
            service_ = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs before the first onResume, so adaptersStack_ exists by the time pause() iterates
        // it.
        resetAdapters();
        getListView().setOnItemClickListener(new ItemClickListener());
    }

    private void resetAdapters() {

        adaptersStack_ = new Stack<>();
        deviceListAdapter_ = new CustomListAdapter(getActivity());

        adaptersStack_.push(deviceListAdapter_);
        setListAdapter(deviceListAdapter_);
    }

    private void showList() {
        // setListShown(false) shows the ListFragment's progress indicator in place of the list.
        setListShown(true);
    }

    private void showProgressBar() {
        setListShown(false);
    }

    private void showToast(int stringId) {
        Toast toast = Toast.makeText(
                getActivity().getApplicationContext(), stringId, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The state is stored before the receiver is registered, so the receiver only acts on
        // later changes.
        localNetworkConnected_ = localNetworkConnected();
        if (localNetworkConnected_) {
            resume();
        } else {
            showToast(R.string.no_local_network_coonection);
            showList();
        }
        // Registered here and unregistered in onPause, so each resume gets exactly one
        // registration to match.
        subscribeForConnectivityNotifications();
    }

    private void subscribeForConnectivityNotifications() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().getApplicationContext()
                .registerReceiver(networkStateBroadcastReceiver_, filter);
    }

    private void unsubscribeFromConnectivityNotifications() {
        getActivity().getApplicationContext().unregisterReceiver(networkStateBroadcastReceiver_);
    }

    private boolean localNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting also counts as connected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        // Only Wi-Fi and Ethernet count as local; mobile data gives false, so DLNA discovery is
        // not started there.
        return isConnected && (
                activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ||
                        activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        pause();
        unsubscribeFromConnectivityNotifications();
    }

    /**
     * The progress bar stays up until the first device arrives through addDevice.
     */
    private void resume() {
        showProgressBar();
        bindServiceConnection();
    }

    private void pause() {
        // Shows the list again so the progress bar is not left visible while paused.
        showList();
        if (service_ != null) {
            service_.get().shutdown();
        }
        unbindServiceConnection();
        // Stops thumbnail loading in every adapter on the stack, not just the one on screen.
        for (CustomListAdapter adapter: adaptersStack_) {
            adapter.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (service_ != null) {
            service_.get().shutdown();
        }
        super.onDestroy();
    }

    /**
     * Returns true when it pops a folder level and shows the one below; with only the device list
     * left it returns false, leaving the back press unhandled here.
     */
    public boolean onBackPressed() {
        if (adaptersStack_ != null && adaptersStack_.size() != 1) {
            adaptersStack_.pop();
            setListAdapter(adaptersStack_.peek());
            return true;
        }
        return false;
    }

    /**
     * Browses the direct children of one container, with filter "*", starting index 0, no result
     * limit, and sorting by title in ascending order.
     */
    private class CustomContentBrowseActionCallback extends Browse {

        /**
         * Shadows the fragment's service_; child models carry this ContentDirectory service so
         * deeper folders can be browsed on the same device.
         */
        private Service service_;

        public CustomContentBrowseActionCallback(Service service, String containerId) {
            super(service, containerId, BrowseFlag.DIRECT_CHILDREN, "*",
                    0, null, new SortCriterion(true, "dc:title"));
            service_ = service;
        }

        @Override
        public void received(ActionInvocation actionInvocation, final DIDLContent didl) {
            // Containers are added before items, so folders come first in the new list.
            final ArrayList<DlnaItemModel> items = new ArrayList<>();
            try {

                for (Container childContainer : didl.getContainers()) {
                    items.add(new DlnaItemModel(service_, childContainer));
                }

                for (Item childItem : didl.getItems()) {
                    items.add(new DlnaItemModel(service_, childItem));
                }
                // Models are built on the callback thread; only pushing the adapter and showing it
                // run on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomListAdapter adapter = new CustomListAdapter(getActivity());
                        adapter.addAll(items);
                        adaptersStack_.push(adapter);
                        setListAdapter(adapter);
                    }
                });
            } catch (Exception ex) {
                // A failure while building the list marks the invocation failed and goes through
                // the same logging path as a network failure.
                actionInvocation.setFailure(new ActionException(
                        ErrorCode.ACTION_FAILED,
                        "Can't create list childs: " + ex,
                        ex
                ));
                failure(actionInvocation, null, ex.getMessage());
            }
        }

        @Override
        public void updateStatus(Status status) {
        }

        @Override
        public void failure(ActionInvocation invocation, UpnpResponse response, String strMsg) {
            // Failures are only logged; the current list stays on screen.
            String errMsg = createDefaultFailureMessage(invocation, response);
            Log.e(DlnaFragment.LOG_TAG, "Dlna error: " + errMsg);
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The current adapter is whichever level of the stack is on screen, so position
            // indexes into that level.
            CustomListAdapter adapter = (CustomListAdapter) getListAdapter();
            CustomListItem item = adapter.getItem(position);
            if (item instanceof DeviceModel) {
                onDeviceClick((DeviceModel) item);
            } else if (item instanceof DlnaItemModel) {
                onItemClick((DlnaItemModel) item);
            }
        }

        private void onItemClick(DlnaItemModel item) {
            if (item.isContainer()) {
                // service_ here is the fragment's AndroidUpnpService, not the callback's field of
                // the same name. It is null while unbound, and then nothing is browsed.
                if (service_ != null) {
                    service_.getControlPoint().execute(new CustomContentBrowseActionCallback(
                            item.getService(), item.getId()));
                }
            } else {
                Answers.getInstance().logCustom(new CustomEvent("Dlna video played"));
                ((SelectionListener) getActivity()).onVideoSelected(item.getVideo());
            }
        }

        private void onDeviceClick(DeviceModel device) {
            // Fetch the contents of the top-level container from the device
            if (service_ != null && device.getDevice().isFullyHydrated()) {
                service_.getControlPoint().execute(new CustomContentBrowseActionCallback(
                        device.getContentDirectory(), "0"
                ));
            } else {
                Log.d(LOG_TAG, "Device is not ready");
            }
        }
    }
}

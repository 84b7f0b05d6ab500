/*
 * Builds the VideoProvider matching an integer type constant, the same constants
 * VideoPickerFragment receives in its arguments.
 */
package com.zalrevia.splayer;

import android.content.Context;
import android.support.v4.app.LoaderManager;

public class VideoProviderFactory {
    public static final int PROVIDER_TYPE_LOCAL = 0;
    public static final int PROVIDER_TYPE_RECENT = 1;

    public static VideoProvider create(LoaderManager loaderManager, VideoProvider.Listener listener,
                                       Context appContext, int providerType) {
        VideoProvider provider = null;
        // Type 0 gives the local-file provider and type 1 the recent-videos provider.
        switch (providerType) {
            case PROVIDER_TYPE_LOCAL:
                provider = new LocalVideoProvider(loaderManager, listener, appContext);
                break;
            case PROVIDER_TYPE_RECENT:
                provider = new RecentVideoProvider(loaderManager, listener, appContext);
                break;
            default:
                // Unknown types throw, so create never returns null.
                throw new IllegalArgumentException("unknown provider type");
        }

        return provider;
    }
}

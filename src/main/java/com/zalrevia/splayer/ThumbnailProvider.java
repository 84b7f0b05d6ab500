/*
 * Returns micro-size video thumbnails from the media store and keeps them in an in-memory LRU
 * cache keyed by video id, so repeated requests for the same video skip the content resolver.
 */
package com.zalrevia.splayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.LruCache;

public class ThumbnailProvider {
    public ThumbnailProvider(Context appContext) {
        appContext_ = appContext;
        cache_ = new LruCache<Long, Bitmap>(maxCacheSize()) {
            @Override
            protected int sizeOf(Long key, Bitmap value) {
                // Entries are weighed in kilobytes to match the unit of maxCacheSize.
                return value.getByteCount() / BYTES_PER_KB;
            }
        };
    }

    //TODO: most probably we should use some 9-patch images for thumbnails
    public Bitmap getThumbnail(long videoId) {
        Bitmap thumb = cache_.get(videoId);
        if (thumb == null) {
            thumb = MediaStore.Video.Thumbnails.getThumbnail(appContext_.getContentResolver(),
                    videoId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
            // A missing thumbnail is not cached, so it is requested again on the next call.
            if (thumb != null) {
                cache_.put(videoId, thumb);
            }
        }

        return thumb;
    }

    // 10% of total available memory
    private static int maxCacheSize() {
        // Example: a 256 MB heap limit gives 262144 KB, so the cache holds up to 26214 KB.
        final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / BYTES_PER_KB);
        return maxMemoryKb/10;
    }

    private final Context appContext_;
    private LruCache<Long, Bitmap> cache_;

    private static final int BYTES_PER_KB = 1024;
}

// Stand-in for the ExoPlayer r2.1.1 media engine (not served): decodes no picture and plays no
// sound; what the app reads back comes from the media it is given.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a Uri with an HTTP GET that carries the user agent.
 */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    private final String userAgent_;

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
        userAgent_ = userAgent;
    }

    @Override
    public HttpDataSource createDataSource() {
        return new HttpDataSource() {
            @Override
            public InputStream open(Uri uri) throws IOException {
                HttpURLConnection connection =
                        (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setRequestProperty("User-Agent", userAgent_);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + ": " + uri);
                }
                return connection.getInputStream();
            }
        };
    }
}

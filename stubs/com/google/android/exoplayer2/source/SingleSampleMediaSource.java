// Stand-in for the ExoPlayer r2.1.1 media engine (not served): decodes no picture and plays no
// sound; what the app reads back comes from the media it is given.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One text track in the given Format, read from a SubRip file.
 */
public final class SingleSampleMediaSource implements MediaSource {
    private static final Pattern TIMING = Pattern.compile(
            "(\\d+):(\\d\\d):(\\d\\d)[,.](\\d{3})\\s*-->\\s*(\\d+):(\\d\\d):(\\d\\d)[,.](\\d{3})");

    private final Uri uri_;
    private final DataSource.Factory dataSourceFactory_;
    private final Format format_;

    /**
     * durationUs is ignored in this stub and read leaves the duration unset, unlike ExoPlayer,
     * which gives the source that duration; the text is also always parsed as SubRip, whatever
     * MIME type the format names.
     */
    public SingleSampleMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Format format,
                                   long durationUs) {
        uri_ = uri;
        dataSourceFactory_ = dataSourceFactory;
        format_ = format;
    }

    @Override
    public Content read() throws IOException {
        List<Cue> cues = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                dataSourceFactory_.createDataSource().open(uri_), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher timing = TIMING.matcher(line);
                if (!timing.find()) {
                    continue;
                }
                StringBuilder text = new StringBuilder();
                while ((line = reader.readLine()) != null && !line.trim().isEmpty()) {
                    text.append(text.length() == 0 ? "" : "\n").append(line);
                }
                cues.add(new Cue(text.toString(), millis(timing, 1), millis(timing, 5)));
            }
        }
        List<TrackGroup> groups = new ArrayList<>();
        groups.add(new TrackGroup(cues, format_));
        return new Content(groups, C.TIME_UNSET);
    }

    private static long millis(Matcher matcher, int group) {
        return ((Long.parseLong(matcher.group(group)) * 60
                + Long.parseLong(matcher.group(group + 1))) * 60
                + Long.parseLong(matcher.group(group + 2))) * 1000
                + Long.parseLong(matcher.group(group + 3));
    }
}

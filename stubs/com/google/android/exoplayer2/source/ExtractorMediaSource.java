// Stand-in for the ExoPlayer r2.1.1 media engine (not served): decodes no picture and plays no
// sound; what the app reads back comes from the media it is given.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.upstream.DataSource;

import org.apache.commons.io.IOUtils;
import org.mp4parser.Box;
import org.mp4parser.Container;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.ESDescriptor;
import org.mp4parser.boxes.iso14496.part12.BitRateBox;
import org.mp4parser.boxes.iso14496.part12.HandlerBox;
import org.mp4parser.boxes.iso14496.part12.MediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.SampleDescriptionBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;
import org.mp4parser.boxes.iso14496.part14.ESDescriptorBox;
import org.mp4parser.muxer.Mp4TrackImpl;
import org.mp4parser.muxer.RandomAccessSource;
import org.mp4parser.muxer.Sample;
import org.mp4parser.tools.Path;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An MP4 file or stream: one track group a track, with its kind, language, MIME type, bitrate and
 * video size as the file gives them; a text track's group holds its cues.
 */
public final class ExtractorMediaSource implements MediaSource {
    /**
     * Empty in this stub, unlike ExoPlayer, whose listener declares onLoadError to be told of load
     * failures; here failures only surface as the IOException from read.
     */
    public interface EventListener {
    }

    private final Uri uri_;
    private final DataSource.Factory dataSourceFactory_;

    /**
     * The extractors factory, handler and listener are ignored in this stub, unlike ExoPlayer,
     * which parses the stream with the factory's extractors and reports load errors to the
     * listener on the handler's thread.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                ExtractorsFactory extractorsFactory, Handler eventHandler,
                                EventListener eventListener) {
        uri_ = uri;
        dataSourceFactory_ = dataSourceFactory;
    }

    @Override
    public Content read() throws IOException {
        try (InputStream in = dataSourceFactory_.createDataSource().open(uri_);
             IsoFile file = new IsoFile(Channels.newChannel(in))) {
            MovieHeaderBox movieHeader = Path.getPath(file, "moov/mvhd");
            // Only MP4 is understood in this stub, and any other container fails here, unlike
            // ExoPlayer, whose default extractors also read formats such as WebM, MP3 and MPEG-TS.
            if (movieHeader == null) {
                throw new IOException("not an MP4 file: " + uri_);
            }
            List<TrackGroup> groups = new ArrayList<>();
            for (TrackBox track : file.getMovieBox().getBoxes(TrackBox.class)) {
                TrackHeaderBox header = track.getTrackHeaderBox();
                MediaHeaderBox mediaHeader = Path.getPath(track, "mdia/mdhd");
                HandlerBox handler = Path.getPath(track, "mdia/hdlr");
                SampleDescriptionBox description = Path.getPath(track, "mdia/minf/stbl/stsd");
                Box sampleEntry = description.getBoxes().isEmpty()
                        ? null : description.getBoxes().get(0);
                String entry = sampleEntry == null ? "" : sampleEntry.getType();
                String kind = handler.getHandlerType();
                String mime = kind.equals("vide") ? "video/" : kind.equals("soun") ? "audio/"
                        : "text/";
                mime += entry.equals("avc1") ? "avc" : entry.equals("mp4a") ? "mp4a-latm" : entry;
                groups.add(new TrackGroup(entry.equals("tx3g") ? cues(file, header.getTrackId())
                        : null, new Format(String.valueOf(header.getTrackId()),
                        mime, bitrate(sampleEntry), mediaHeader.getLanguage(),
                        (int) header.getWidth(), (int) header.getHeight())));
            }
            long durationMs = movieHeader.getTimescale() == 0 ? C.TIME_UNSET
                    : movieHeader.getDuration() * 1000 / movieHeader.getTimescale();
            return new Content(groups, durationMs);
        }
    }

    /**
     * The cues of a text track: each sample holds a 16-bit length and that many bytes of UTF-8
     * text, shown for the sample's duration; an empty sample shows none.
     */
    private List<Cue> cues(IsoFile file, long trackId) throws IOException {
        List<Cue> cues = new ArrayList<>();
        try (StreamSource source = new StreamSource();
             Mp4TrackImpl track = new Mp4TrackImpl(trackId, file, source, "text")) {
            long timescale = track.getTrackMetaData().getTimescale();
            long[] durations = track.getSampleDurations();
            List<Sample> samples = track.getSamples();
            long start = 0;
            for (int i = 0; i < durations.length; i++) {
                ByteBuffer sample = samples.get(i).asByteBuffer();
                int length = sample.remaining() < 2 ? 0 : sample.getShort() & 0xffff;
                if (length > 0) {
                    byte[] text = new byte[length];
                    sample.get(text);
                    cues.add(new Cue(new String(text, StandardCharsets.UTF_8),
                            start * 1000 / timescale, (start + durations[i]) * 1000 / timescale));
                }
                start += durations[i];
            }
        }
        return cues;
    }

    /**
     * The media's bytes at increasing offsets, read from one open stream; going back opens it
     * again.
     */
    private final class StreamSource implements RandomAccessSource {
        private InputStream in_;
        private long position_;

        @Override
        public ByteBuffer get(long offset, long size) throws IOException {
            if (in_ == null || offset < position_) {
                close();
                in_ = dataSourceFactory_.createDataSource().open(uri_);
                position_ = 0;
            }
            IOUtils.skipFully(in_, offset - position_);
            position_ = offset + size;
            return ByteBuffer.wrap(IOUtils.toByteArray(in_, size));
        }

        @Override
        public void close() throws IOException {
            if (in_ != null) {
                in_.close();
            }
        }
    }

    private static int bitrate(Box sampleEntry) {
        if (!(sampleEntry instanceof Container)) {
            return Format.NO_VALUE;
        }
        BitRateBox bitRate = Path.getPath((Container) sampleEntry, "btrt");
        if (bitRate != null && bitRate.getAvgBitrate() > 0) {
            return (int) bitRate.getAvgBitrate();
        }
        ESDescriptorBox esds = Path.getPath((Container) sampleEntry, "esds");
        ESDescriptor descriptor = esds == null ? null : esds.getEsDescriptor();
        if (descriptor != null && descriptor.getDecoderConfigDescriptor() != null
                && descriptor.getDecoderConfigDescriptor().getAvgBitRate() > 0) {
            return (int) descriptor.getDecoderConfigDescriptor().getAvgBitRate();
        }
        return Format.NO_VALUE;
    }
}

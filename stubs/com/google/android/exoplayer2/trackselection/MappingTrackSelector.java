// Stand-in for the ExoPlayer r2.1.1 media engine (not served): decodes no picture and plays no
// sound; what the app reads back comes from the media it is given.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps each track group to the renderer of its kind, and keeps per renderer the overrides and
 * disabled flags that choose what it plays.
 */
public abstract class MappingTrackSelector {
    public static final class SelectionOverride {
        public final int groupIndex;
        private final int[] tracks_;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            tracks_ = tracks;
        }

        public boolean containsTrack(int track) {
            for (int t : tracks_) {
                if (t == track) {
                    return true;
                }
            }
            return false;
        }
    }

    public static final class MappedTrackInfo {
        public final int length;
        private final int[] rendererTypes_;
        private final TrackGroupArray[] trackGroups_;

        MappedTrackInfo(int[] rendererTypes, TrackGroupArray[] trackGroups) {
            rendererTypes_ = rendererTypes;
            trackGroups_ = trackGroups;
            length = trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups_[rendererIndex];
        }

        public int getTrackFormatSupport(int rendererIndex, int groupIndex, int trackIndex) {
            String mime = trackGroups_[rendererIndex].get(groupIndex).getFormat(trackIndex)
                    .sampleMimeType;
            return MimeTypes.getTrackType(mime) == rendererTypes_[rendererIndex]
                    ? RendererCapabilities.FORMAT_HANDLED : 0;
        }
    }

    private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides_ = new HashMap<>();
    private final Set<Integer> disabled_ = new HashSet<>();
    private MappedTrackInfo currentMappedTrackInfo_;
    private Runnable invalidationListener_;

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo_;
    }

    public final boolean getRendererDisabled(int rendererIndex) {
        return disabled_.contains(rendererIndex);
    }

    public final void setRendererDisabled(int rendererIndex, boolean disabled) {
        if (disabled) {
            disabled_.add(rendererIndex);
        } else {
            disabled_.remove(rendererIndex);
        }
        invalidate();
    }

    public final SelectionOverride getSelectionOverride(int rendererIndex,
                                                        TrackGroupArray groups) {
        Map<TrackGroupArray, SelectionOverride> overrides = overrides_.get(rendererIndex);
        return overrides == null ? null : overrides.get(groups);
    }

    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups,
                                           SelectionOverride override) {
        if (!overrides_.containsKey(rendererIndex)) {
            overrides_.put(rendererIndex, new HashMap<TrackGroupArray, SelectionOverride>());
        }
        overrides_.get(rendererIndex).put(groups, override);
        invalidate();
    }

    /**
     * Called by the player, which is told of each later change of the selection.
     */
    public final void init(Runnable invalidationListener) {
        invalidationListener_ = invalidationListener;
    }

    /**
     * Called by the player once the media is read: each group goes to the renderer of its kind.
     */
    public final void selectTracks(int[] rendererTypes, List<TrackGroup> groups) {
        TrackGroupArray[] mapped = new TrackGroupArray[rendererTypes.length];
        for (int renderer = 0; renderer < rendererTypes.length; renderer++) {
            List<TrackGroup> ofKind = new ArrayList<>();
            for (TrackGroup group : groups) {
                if (MimeTypes.getTrackType(group.getFormat(0).sampleMimeType)
                        == rendererTypes[renderer]) {
                    ofKind.add(group);
                }
            }
            mapped[renderer] = new TrackGroupArray(ofKind.toArray(new TrackGroup[0]));
        }
        currentMappedTrackInfo_ = new MappedTrackInfo(rendererTypes, mapped);
    }

    /**
     * The group that the renderer plays by its override, or null when it is disabled or has none.
     */
    public final TrackGroup getSelectedGroup(int rendererIndex) {
        if (currentMappedTrackInfo_ == null || getRendererDisabled(rendererIndex)) {
            return null;
        }
        TrackGroupArray groups = currentMappedTrackInfo_.getTrackGroups(rendererIndex);
        SelectionOverride override = getSelectionOverride(rendererIndex, groups);
        return override == null ? null : groups.get(override.groupIndex);
    }

    private void invalidate() {
        if (invalidationListener_ != null) {
            invalidationListener_.run();
        }
    }
}

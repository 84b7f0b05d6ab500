/*
 * Stores per-file playback state in the movies table: chosen subtitle file, audio and subtitle
 * track indexes, position, duration, mime type, resolution, title and viewing date. Rows are keyed
 * by the unique movie file name, so saving a record for a file already stored replaces the earlier
 * row rather than adding a second one.
 */
package com.zalrevia.splayer.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

@Table(name = "movies")
public class Movie extends Model {
    /**
     * Unique key with REPLACE on conflict, so a duplicate file name overwrites rather than throws.
     */
    @Column(name = "movie_file_name", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    public String movieFileName;

    @Column(name = "subtitle")
    public String subtitleFileName;

    @Column(name = "audio_track")
    public int audioTrack;

    @Column(name = "subtitle_track")
    public int subtitleTrack;

    @Column(name = "position")
    public int position;

    @Column(name = "duration")
    public int duration;

    @Column(name = "mime")
    public String mime;

    @Column(name = "resolution")
    public String resolution;

    @Column(name = "title")
    public String title;

    @Column(name = "viewing_date")
    public Date viewingDate;

    /**
     * ActiveAndroid needs this no-argument constructor to build instances when loading rows.
     */
    public Movie() {
        super();
    }

    public Movie(String movieFileName, String subtitleFileName, int audioTrack,
                 int subtitleTrack, int position, int duration, String mime,
                 String resolution, String title, Date viewingDate) {

        super();

        this.movieFileName = movieFileName;
        this.subtitleFileName = subtitleFileName;
        this.audioTrack = audioTrack;
        this.subtitleTrack = subtitleTrack;
        this.position = position;
        this.duration = duration;
        this.mime = mime;
        this.resolution = resolution;
        this.title = title;
        this.viewingDate = viewingDate;
    }
}

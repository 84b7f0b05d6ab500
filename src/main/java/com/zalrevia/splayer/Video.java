package com.zalrevia.splayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playable video: a MediaStore row, a DLNA item or a recently played Movie. The id is the
 * MediaStore id, which selects the thumbnail; it is null for videos from elsewhere.
 */
public class Video implements Parcelable {
    public final Long id;
    public final String title;
    public final String url;
    public final String mime;
    public final String resolution;

    public Video(String title, String url, String mime, String resolution) {
        this(null, title, url, mime, resolution);
    }

    public Video(Long id, String title, String url, String mime, String resolution) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.mime = mime;
        this.resolution = resolution;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(mime);
        dest.writeString(resolution);
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video((Long) in.readValue(Long.class.getClassLoader()), in.readString(),
                    in.readString(), in.readString(), in.readString());
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}

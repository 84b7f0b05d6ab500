package com.zalrevia.splayer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import standin.DlnaMediaServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The host's part, which Robolectric lacks: a MediaStore ("media" authority) whose video table is
 * an index of the video files of one folder, taken when add() is called, as the device's media
 * scanner would. A file removed later keeps its row, as in a stale MediaStore.
 */
public class FolderMediaStore extends ContentProvider {
    private final List<Object[]> rows_ = new ArrayList<>();

    /**
     * Indexes the video files of the folder.
     */
    public FolderMediaStore add(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
                if (mime != null && mime.startsWith("video/") && name.contains(".")) {
                    rows_.add(new Object[]{rows_.size() + 1L, file.getAbsolutePath(),
                            name.substring(0, name.lastIndexOf('.')), mime,
                            DlnaMediaServer.resolution(file)});
                }
            }
        }
        return this;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.RESOLUTION});
        if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
            for (Object[] row : rows_) {
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

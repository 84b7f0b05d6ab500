/*
 * Adapts one DIDL object from a DLNA ContentDirectory browse into a list row, keeping the service
 * it came from so containers can be browsed further. Containers show a folder icon, a child count
 * and a genre. Items show a file icon, a resolution or creator line and a MIME type, and they can
 * be turned into a playable Video.
 */
package com.zalrevia.splayer;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.List;

import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.container.Container;

public class DlnaItemModel implements CustomListItem {

    private final Service service_;
    private final DIDLObject item_;

    public DlnaItemModel(Service service, DIDLObject item) {
        service_ = service;
        item_ = item;
    }

    public String getId() {
        return item_.getId();
    }

    public Video getVideo() {
        // Containers have no media resource, so only items produce a Video.
        return isContainer() ? null : new Video(
                getTitle(), getUrl(), getMime(), getResolution());
    }

    /**
     * The MIME type is guessed from the URL's file extension, for example ".../clip.mp4" gives
     * "mp4". It is null when the extension is unknown or there is no URL.
     */
    private String getMime() {
        String url = getUrl();
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return mime.getMimeTypeFromExtension(extension);
    }

    private String getResolution() {
        List<Res> resources = item_.getResources();
        // Only the first resource is used; no resources yields null.
        return (resources == null || resources.size() == 0) ?
                null : item_.getResources().get(0).getResolution();
    }

    private String getUrl() {
        String url = null;
        // Null-safe end to end: a missing object or first resource yields a null URL, which
        // getMime turns into a null MIME type.
        if (item_ != null) {
            Res res = item_.getFirstResource();
            if (res != null) {
                url = res.getValue();
            }
        }
        return url;
    }

    private Container getContainer() {
        return !isContainer() ? null : (Container) item_;
    }

    public Service getService() {
        return service_;
    }

    public boolean isContainer() {
        return item_ instanceof Container;
    }

    @Override
    public String getTitle() {
        return item_.getTitle();
    }

    @Override
    public String getDescription(Context appContext) {
        // Null means the row hides this line, because the adapter sets it GONE.
        String description = null;
        if (isContainer()) {
            assert getContainer() != null;
            Integer childCount = getContainer().getChildCount();
            // A server may omit the child count; the row then shows only the folder label instead
            // of "items: N".
            if (childCount != null)  {
                description = appContext.getString(R.string.info_items)  + ": "
                        + getContainer().getChildCount();
            } else {
                description = appContext.getString(R.string.info_folder);
            }
        } else {
            List<Res> resources = item_.getResources();
            // An item without resources gets no description.
            if (resources != null && resources.size() != 0) {
                Res res = item_.getResources().get(0);
                description = res.getResolution();
                // For items the fallback order is resolution, then creator, then the file label; a
                // creator starting with "Unknown" hides the line instead.
                if (description == null) {
                    description = item_.getCreator();
                    if (description == null) {
                        description = appContext.getString(R.string.info_file);
                    } else if (description.startsWith("Unknown")) {
                        description = null;
                    }
                }
            }
        }
        return description;
    }

    @Override
    public String getDescription2(Context appContext) {
        String description2 = null;
        if (!isContainer()) {
            // Items show the guessed MIME type; containers show their genre.
            description2 = getMime();
        } else {
            String maybeGenre = item_.getFirstPropertyValue(
                    DIDLObject.Property.UPNP.GENRE.class);
            if (maybeGenre == null) {
                description2 = null;
            } else if (maybeGenre.startsWith("Unknown")) {
                description2 = null;
            } else {
                description2 = maybeGenre;
            }
        }

        return description2;
    }

    @Override
    public int getIconResourceId() {
        return isContainer() ?
                R.drawable.ic_folder : R.drawable.ic_file;
    }

    @Override
    public Long getThumbnailId() {
        // we don't support thumbnails of dlna items yet
        return null;
    }
}

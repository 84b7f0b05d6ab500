/*
 * Contract for one list row: an icon, an optional thumbnail id, a title and two optional
 * description lines.
 */
package com.zalrevia.splayer;

import android.content.Context;

public interface CustomListItem {

    int getIconResourceId();

    Long getThumbnailId();

    String getTitle();

    String getDescription(Context applicationContext);

    String getDescription2(Context applicationContext);

}

/*
 * Extends the platform media controller so that hide and both show variants report visibility to
 * an optional listener after the base class has acted. The one-argument constructor passes a null
 * listener, and then nothing is reported.
 */
package com.zalrevia.splayer;

import android.content.Context;
import android.widget.MediaController;

public class ExtendedMediaController extends MediaController {
    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    final VisibilityListener visibilityListener_;

    @Override
    public void hide() {
        super.hide();
        if (null != visibilityListener_) {
            visibilityListener_.onVisibilityChanged(false);
        }
    }

    @Override
    public void show() {
        super.show();
        if (null != visibilityListener_) {
            visibilityListener_.onVisibilityChanged(true);
        }
    }

    @Override
    public void show(int timeout) {
        // Reports visible right away, whatever the timeout; the later auto-hide is reported
        // through hide.
        super.show(timeout);
        if (null != visibilityListener_) {
            visibilityListener_.onVisibilityChanged(true);
        }
    }

    public ExtendedMediaController(Context context, VisibilityListener visibilityListener) {
        super(context);
        visibilityListener_ = visibilityListener;
    }

    public ExtendedMediaController(Context context) {
        this(context, null);
    }
}

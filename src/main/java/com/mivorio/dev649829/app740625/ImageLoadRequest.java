/*
 * Pairs a view with a path. ImageLoader applies the image only while the view's tag still equals
 * assetPath.
 */
package com.mivorio.dev649829.app740625;

import android.widget.ImageView;

/** An ImageView waiting for the asset at assetPath. */
public final class ImageLoadRequest {
    final ImageView imageView;
    final String assetPath;

    public ImageLoadRequest(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }
}

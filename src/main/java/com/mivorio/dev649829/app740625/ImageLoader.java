/*
 * A process-wide image loader. getInstance makes one instance bound to the application context.
 * loadDrawable serves hits from an LRU cache and sends misses to two worker threads, whose results
 * return to the main thread to be cached and applied. Callers tag the ImageView with the path
 * before calling, because that tag decides whether a late result is still wanted.
 */
package com.mivorio.dev649829.app740625;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Decodes photos from the app's assets off the main thread and keeps them in a memory cache. */
public final class ImageLoader {
    private static ImageLoader instance;

    private final Resources resources;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, BitmapDrawable value) {
                    return value.getBitmap().getByteCount();
                }
            };

    private ImageLoader(Context context) {
        resources = context.getResources();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to an activity.
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cached drawable at once. Otherwise returns null and loads the asset, then sets
     * it on the request's ImageView if that view's tag still names the path, clearing the tag.
     */
    public BitmapDrawable loadDrawable(final String assetPath, final ImageLoadRequest request) {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        // Two requests for the same uncached path both decode it, and the later put replaces the
        // earlier entry.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable drawable = decode(assetPath);
                if (drawable == null) {
                    // A missing or undecodable asset posts nothing, so the view keeps its tag and
                    // its current image.
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Cached even when the view has moved on to another path, so the next
                        // request for this path hits.
                        cache.put(assetPath, drawable);
                        if (request.assetPath.equals(request.imageView.getTag())) {
                            request.imageView.setImageDrawable(drawable);
                            // Clearing the tag stops a duplicate result for the same path from
                            // being applied again.
                            request.imageView.setTag(null);
                        }
                    }
                });
            }
        });
        return null;
    }

    private BitmapDrawable decode(String assetPath) {
        try (InputStream in = resources.getAssets().open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
        } catch (IOException e) {
            return null;
        }
    }
}

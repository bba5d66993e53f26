/*
 * Builds one viewer page from its argument bundle, which holds the page's lasting state. The asset
 * path, texts and caption visibility survive the fragment being recreated; the loader and the
 * caption panel reference don't. The photo comes from ImageLoader, at once on a cache hit or later
 * through the tag-matched request. setCaptionsVisible writes the new visibility into the arguments
 * before touching the view.
 */
package com.mivorio.dev649829.app740625;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** One page of a photo viewer: the photo, its title and caption. */
public class PhotoViewerFragment extends Fragment {
    private static final String ASSET_PATH = "asset_path";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captions_visible";

    private ImageLoader imageLoader;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, ImageLoader loader) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // A plain field, lost when the system recreates the fragment; onCreateView then takes the
        // singleton instead.
        fragment.imageLoader = loader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        captionPanel.setVisibility(args.getBoolean(CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);

        // A page rebuilt by the pager after a restart has lost its loader.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance(getActivity());
        }
        String assetPath = args.getString(ASSET_PATH);
        ImageView photo = view.findViewById(R.id.photo);
        // Set before loading, so an asynchronous result can find the view still waiting for this
        // path.
        photo.setTag(assetPath);
        BitmapDrawable drawable = imageLoader.loadDrawable(assetPath, new ImageLoadRequest(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // On a cache hit nothing is pending, so the tag is cleared, as the loader does after
            // applying a result.
            photo.setTag(null);
        }
        // A long press opens the activity's context menu: wallpaper and share.
        registerForContextMenu(photo);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so that setCaptionsVisible stops at its null check while there is no view.
        captionPanel = null;
    }

    public void setCaptionsVisible(final boolean visible, boolean animate) {
        // Stored first, so a view built later shows the latest state even when no panel exists
        // now.
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        // A final local lets the end action work on this panel even after captionPanel is cleared.
        final View panel = captionPanel;
        if (panel == null) {
            return;
        }
        // Cancelling stops an earlier fade; a cancelled fade doesn't run its end action, so it
        // can't reset the visibility chosen now.
        panel.animate().cancel();
        if (animate) {
            // Made visible before fading so a fade-in can be seen; when hiding, the end action
            // sets GONE once alpha reaches 0.
            panel.setVisibility(View.VISIBLE);
            panel.animate().alpha(visible ? 1f : 0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    panel.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // Alpha is set too, so a later fade starts from a value that matches the visibility.
            panel.setAlpha(visible ? 1f : 0f);
            panel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}

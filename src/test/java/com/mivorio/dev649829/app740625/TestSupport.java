/*
 * Gathers the helpers that the viewer tests share. waitForImage polls the main looper while a
 * photo loads. contextMenu and itemTitled build a view's long-press menu and pick an entry by
 * title, and chosen unwraps the intent inside a chooser. LegacyMediaProvider replaces MediaStore
 * with an in-memory list of file paths whose row ids are list positions plus one.
 */
package com.mivorio.dev649829.app740625;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** What the screen tests share: waiting for a photo, a long press's menu, a MediaStore row. */
final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until ImageLoader has set the view's photo. */
    static void waitForImage(ImageView view) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; sleeping gives background work time,
        // and idling runs whatever it has posted to the main looper.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("photo was not loaded", view.getDrawable());
    }

    /** The context menu that a long press on the view opens. */
    static ContextMenuBuilder contextMenu(View view) {
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        // Asks the view to fill the menu as a long press would, so the items come from the view's
        // own context menu code.
        view.createContextMenu(menu);
        return menu;
    }

    static MenuItem itemTitled(ContextMenuBuilder menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals compares the text of any CharSequence title, so styled titles match
            // too; the first match wins.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        // Fails the test instead of returning null, so a missing entry is reported by its title.
        throw new AssertionError("no menu item " + title);
    }

    /** The intent inside the chooser that the activity started last. */
    static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", chooser);
        // The real intent travels in the chooser's EXTRA_INTENT; the result is null if the last
        // start was not a chooser.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * MediaStore as a device before scoped storage keeps it: rows by file path (_data). Robolectric's
     * own media provider refuses _data, as scoped storage does.
     */
    public static class LegacyMediaProvider extends ContentProvider {
        /**
         * Index i holds the path of row i + 1; duplicates are kept, and query finds the first one.
         */
        final List<String> paths = new ArrayList<>();

        static LegacyMediaProvider install() {
            // Registers under MediaStore.AUTHORITY, so media URIs in the test go to this instance,
            // which the caller keeps in order to read paths.
            return Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
            // Takes the first selection argument as the file path and ignores the URI, projection,
            // selection text and order.
            if (paths.contains(args[0])) {
                // Gives the id of the first row with that path; for example, the first inserted
                // path has id 1.
                cursor.addRow(new Object[] {paths.indexOf(args[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Keeps only the DATA value; the new row's id is the list size after adding, which
            // matches query's index plus one.
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

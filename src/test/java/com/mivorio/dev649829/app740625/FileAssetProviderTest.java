/*
 * Exercises the app's file asset provider through the ContentResolver under Robolectric.
 * Everything it serves is compared with the same asset read straight from AssetManager. One test
 * covers a present photo's type, its metadata row and two read paths; the other covers a missing
 * asset.
 */
package com.mivorio.dev649829.app740625;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    private static final String PHOTO = "Gallery127142/gallery_740625_649829_127142/teal.jpg";
    /**
     * Asset paths go right after this prefix, so the URI path is the path within assets.
     */
    private static final String AUTHORITY = "content://com.mivorio.dev649829.app740625.provider.FileAssetProvider/";

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1, then closes the stream, so callers pass streams they won't
        // reuse.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void servesAPhotoToOtherApps() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse(AUTHORITY + PHOTO);
        byte[] photo = read(RuntimeEnvironment.getApplication().getAssets().open(PHOTO));

        assertEquals("image/jpeg", resolver.getType(uri));
        try (Cursor row = resolver.query(uri, null, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals("teal.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // The size column must equal the asset's full byte length.
            assertEquals(photo.length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", row.getString(row.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)));
            // The DATA column carries only the file name, not a filesystem path.
            assertEquals("teal.jpg", row.getString(row.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
        }
        AssetFileDescriptor file = resolver.openAssetFileDescriptor(uri, "r");
        assertArrayEquals(photo, read(file.createInputStream()));
        AssetFileDescriptor typed = resolver.openTypedAssetFileDescriptor(uri, "image/*", null);
        assertArrayEquals(photo, read(typed.createInputStream()));
    }

    @Test
    public void aMissingAssetIsNotFoundWithTheUriInTheMessage() {
        Uri uri = Uri.parse(AUTHORITY + "Gallery127142/missing.jpg");
        try {
            RuntimeEnvironment.getApplication().getContentResolver().openAssetFileDescriptor(uri, "r");
            fail("opened a missing asset");
        } catch (FileNotFoundException e) {
            // The message must contain the full URI.
            assertEquals("Unable to open file " + uri, e.getMessage());
        }
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            // A missing asset still yields a cursor, but one without a SIZE column, so
            // getColumnIndex is negative.
            assertTrue(row.getColumnIndex(OpenableColumns.SIZE) < 0);
        }
    }
}

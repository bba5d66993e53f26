/*
 * Content provider that serves files packaged in the app's assets, taking the URI path without its
 * leading slash as the asset name. query describes the file in a single-row cursor. openAssetFile
 * and openTypedAssetFile return a descriptor from AssetManager.openFd, and throw
 * FileNotFoundException with a localized message when the asset cannot be opened. Every file is
 * reported as image/jpeg, and insert, update and delete change nothing.
 */
package com.mivorio.dev649829.app740625;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Set in onCreate from the provider's context and used by every method that opens an asset.
     */
    private AssetManager assetManager;

    private static String buildErrorMessage(final Uri uri) {
        return MivorioApplication.getAppContext().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public boolean onCreate() {
        this.assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
        // A path of /images/a.jpg gives the asset name images/a.jpg, while the display name and
        // data columns below use only the last segment, a.jpg.
        String fileName = uri.getPath().substring(1);
        long length = 0;
        if(fileName != null) {
            try {
                AssetFileDescriptor fd = assetManager.openFd(fileName);
                if(fd != null) {
                    length = fd.getLength();
                    // Only the length is needed, so the descriptor is closed right away.
                    fd.close();
                }
            } catch(IOException ignored) {
            }

        }
        String[] columns;
        // A length of zero, from an asset that failed to open or is empty, leaves out the SIZE
        // column, and the row added below must follow the same column order.
        if(length == 0) {
            columns = new String[]{
                    OpenableColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns.MIME_TYPE,
                    MediaStore.Files.FileColumns.DATA
            };
        } else {
            columns = new String[] {
                    OpenableColumns.DISPLAY_NAME,
                    OpenableColumns.SIZE,
                    MediaStore.Files.FileColumns.MIME_TYPE,
                    MediaStore.Files.FileColumns.DATA
            };
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        if(length == 0) {
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            cursor.addRow(new Object[]{uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment()});
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Never returns a descriptor; openAssetFile and openTypedAssetFile are overridden to serve
        // assets without going through this method.
        return null;
    }

    /**
     * Ignores the MIME filter and options, returning the same asset descriptor as openAssetFile.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        String fileName = uri.getPath().substring(1);
        if(fileName == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            return assetManager.openFd(fileName);
        } catch(IOException ignored) {
        }
        // Reached when openFd throws, for example when no asset has that name.
        throw new FileNotFoundException(buildErrorMessage(uri));
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException {
        String fileName = uri.getPath().substring(1);
        if(fileName == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            return assetManager.openFd(fileName);
        } catch(IOException ignored) {
        }
        throw new FileNotFoundException(buildErrorMessage(uri));
    }
}

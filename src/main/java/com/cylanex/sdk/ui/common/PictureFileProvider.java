package com.cylanex.sdk.ui.common;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Shares files under the app's cache "picture" folder as content uris, so a camera app can write
 * the photo (there is no support-library FileProvider). Uris are
 * {@code content://<authority>/yc_cache/picture/<file name>}, where yc_cache is
 * the cache-path root of res/xml/file_provider_paths.
 */
public class PictureFileProvider extends ContentProvider {
    /**
     * The cache-path root's name in file_provider_paths, and the folder under it.
     */
    private static final String ROOT = "yc_cache";
    private static final String PATH = "picture";

    /**
     * The authority the app's manifest gives this provider.
     */
    static String authority(Context context) {
        try {
            return context.getPackageManager().getProviderInfo(new ComponentName(context, PictureFileProvider.class), 0).authority;
        } catch (PackageManager.NameNotFoundException e) {
            return context.getPackageName() + ".cylanex.fileprovider";
        }
    }

    static Uri getUriForFile(Context context, File file) {
        return new Uri.Builder().scheme("content").authority(authority(context))
                .appendPath(ROOT).appendPath(PATH).appendPath(file.getName()).build();
    }

    private File fileFor(Uri uri) {
        return new File(new File(getContext().getCacheDir(), PATH), uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileFor(uri);
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

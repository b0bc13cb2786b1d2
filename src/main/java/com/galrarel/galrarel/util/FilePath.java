package com.galrarel.galrarel.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked file's Uri into a file system path.
 */
public class FilePath {

    /**
     * A file: Uri gives its path and a content: Uri the path in its data column. A content: Uri
     * whose provider has no data column is copied into the app's cache under its display name.
     * Returns null for other schemes and for a document that can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA, OpenableColumns.DISPLAY_NAME};
            String name = "upload";
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (cursor.moveToFirst()) {
                        if (columnIndex >= 0 && cursor.getString(columnIndex) != null) {
                            return cursor.getString(columnIndex);
                        }
                        if (nameIndex >= 0 && cursor.getString(nameIndex) != null) {
                            name = new File(cursor.getString(nameIndex)).getName();
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            return copyToCache(context, uri, name);
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri, String name) {
        File copy = new File(context.getCacheDir(), name);
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return copy.getPath();
    }
}

/*
 * One static lookup maps a picked image Uri to a local path. It reads a content provider only for
 * content Uris, and it never throws for an unknown scheme, which falls through to null.
 */
package com.bridalia.app.v4.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 把相册/相机返回的Uri转成本地文件路径：file://与无scheme的直接取路径，content://查媒体库的DATA列；查不到返回null
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String data = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Only the DATA column is projected, and a null cursor leaves the result null.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        // getColumnIndex gives -1 when the provider has no such column, so the row
                        // is skipped rather than read.
                        if (index > -1) {
                            data = cursor.getString(index);
                        }
                    }
                } finally {
                    // Closed in finally so a failing read still releases the cursor.
                    cursor.close();
                }
            }
        }
        return data;
    }
}

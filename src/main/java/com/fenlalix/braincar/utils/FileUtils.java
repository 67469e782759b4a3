package com.fenlalix.braincar.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    /**
     * Opens the file in an external viewer: ACTION_VIEW on its FileProvider content URI with the
     * MIME type of its extension (any type if the extension is unknown) and a read grant. A null
     * file (a failed write) is ignored.
     */
    public static void openFile(Context context, File file) {
        if (file == null) {
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, AppUtils.getPackageName(context) + ".fileProvider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, getMimeType(file));
        context.startActivity(intent);
    }

    private static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = null;
        if (dot >= 0) {
            String extension = name.substring(dot + 1).toLowerCase(Locale.US);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType != null ? mimeType : "*/*";
    }
}

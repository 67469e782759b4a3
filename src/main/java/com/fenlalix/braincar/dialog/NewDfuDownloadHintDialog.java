/*
 * Shows a non-cancellable alert offering a new DFU download from the given URL, and does nothing
 * when the context or URL is null. Choosing download empties the app's external cache directory
 * and then starts an Aria download into it; cancel only closes the dialog.
 */
package com.fenlalix.braincar.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.arialyy.aria.core.Aria;
import com.fenlalix.braincar.R;
import com.fenlalix.braincar.utils.StringUtils;

import java.io.File;

public class NewDfuDownloadHintDialog {
    private Context context;
    private String url;

    public NewDfuDownloadHintDialog(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void show() {
        if (context == null || url == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(StringUtils.getString(R.string.update_hint));
        builder.setCancelable(false);
        builder.setMessage(StringUtils.getString(R.string.find_out_new_dfu));
        builder.setPositiveButton(StringUtils.getString(R.string.download), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String path = context.getExternalCacheDir().getPath();
                File file = new File(path);
                if (file.exists()) {
                    File[] files = file.listFiles();
                    // Only direct entries are removed; File.delete returns false for a non-empty
                    // subdirectory and leaves it in place.
                    for (File file1 : files) {
                        file1.delete();
                    }
                }
                // The target uses the same braincar_ prefix, millisecond timestamp and .apk
                // extension as the app update dialog, so both write into one cache folder and each
                // clears the other's files.
                Aria.download(context).load(url).setFilePath(path + "/braincar_" + System.currentTimeMillis() + ".apk").create();
            }
        });
        builder.setNegativeButton(StringUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}

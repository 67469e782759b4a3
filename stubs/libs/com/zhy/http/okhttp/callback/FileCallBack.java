/* Stand-in for okhttputils 2.6.x (com.zhy.http.okhttp): only the members this app calls. */
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Saves the response body to destFileDir/destFileName (creating the folder) and delivers the file.
 */
public abstract class FileCallBack extends Callback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        ResponseBody body = response.body();
        final long total = body.contentLength();
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        byte[] buffer = new byte[8192];
        long done = 0;
        try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                // An unknown length (contentLength of -1) reports progress 0 in this stub, while
                // the library divides by the length whatever it is.
                final float progress = total > 0 ? done * 1.0f / total : 0;
                OkHttpUtils.getInstance().runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(progress, total, id);
                    }
                });
            }
        }
        return file;
    }
}

/* Stand-in for okhttputils 2.6.x (com.zhy.http.okhttp): only the members this app calls. */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A built request. execute enqueues it on the shared client; the callback hears of the result on
 * the main thread, and a non-2xx status counts as an error.
 */
public class RequestCall {

    /**
     * Every callback gets id 0 in this stub, because its builders have no way to set an id; the
     * library passes on the id given to the request builder.
     */
    private static final int ID = 0;

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        utils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(utils, callback, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        sendError(utils, callback, call, new IOException("HTTP " + response.code() + " from " + request.url()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, ID);
                    utils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, ID);
                        }
                    });
                } catch (Exception e) {
                    sendError(utils, callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void sendError(OkHttpUtils utils, final Callback<T> callback, final Call call, final Exception e) {
        utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, ID);
            }
        });
    }
}

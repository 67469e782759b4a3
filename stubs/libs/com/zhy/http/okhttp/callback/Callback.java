/* Stand-in for okhttputils 2.6.x (com.zhy.http.okhttp): only the members this app calls. */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Turns a successful response into T off the main thread; onError, onResponse and inProgress are
 * called on the main thread.
 */
public abstract class Callback<T> {

    /** Called on the network thread for a 2xx response. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /** Download progress from 0 to 1 of total bytes. */
    public void inProgress(float progress, long total, int id) {
    }
}

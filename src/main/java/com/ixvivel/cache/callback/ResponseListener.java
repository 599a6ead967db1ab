/*
 * Defines the callbacks a caller receives for a request, each with the requestCode the request was
 * started with.
 */
package com.ixvivel.cache.callback;

import okhttp3.Call;
import okhttp3.Response;

import com.lzy.okgo.request.BaseRequest;

public interface ResponseListener {
	void onAfter(String response, Exception e, int requestCode);

    void onBefore(BaseRequest request, int requestCode);

    void handleNetErr(Call call, Response response, Exception e, int requestCode);

    void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int requestCode);

    void onSuccess(String response, int requestCode);

    void onCacheSuccess(String response, Call call, int requestCode);

    void onCacheError(Call call, Exception e, int requestCode);


    /**
     * Returning true makes ResponseCallback skip every callback, including onAfter.
     */
    boolean disableListener();
}

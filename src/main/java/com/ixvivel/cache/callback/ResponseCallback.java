/*
 * Adapts OkGo's string callbacks to a ResponseListener and adds the requestCode given at
 * construction, so one listener can tell several requests apart. A callback is dropped when the
 * listener is null or its disableListener returns true. The check runs anew on each call, so a
 * listener can switch itself off while a request is still running.
 */
package com.ixvivel.cache.callback;

import okhttp3.Call;
import okhttp3.Response;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;

public class ResponseCallback extends StringCallback {
    private int requestCode;
    private ResponseListener listener;

    public ResponseCallback(int reqCode, ResponseListener listener) {
        requestCode = reqCode;
        this.listener = listener;
    }

    @Override
    public void onAfter(String response, Exception e) {
    	if (null != listener&&!listener.disableListener())
    		listener.onAfter(response, e, requestCode);
    }

    @Override
    public void onBefore(BaseRequest request) {
    	if (null != listener&&!listener.disableListener())
    		listener.onBefore(request, requestCode);
    }

    @Override
    public void onCacheError(Call call, Exception e) {
    	if (null != listener&&!listener.disableListener())
    		listener.onCacheError(call, e, requestCode);
    }

    @Override
    public void onCacheSuccess(String response, Call call) {
    	if (null != listener&&!listener.disableListener())
    		listener.onCacheSuccess(response, call, requestCode);
    }

    @Override
    public void onError(Call call, Response response, Exception e) {
    	// Network errors reach the listener as handleNetErr.
    	if (null != listener&&!listener.disableListener())
    		listener.handleNetErr(call, response, e, requestCode);
    }

    @Override
    public void onSuccess(String response, Call call, Response rawResponse) {
    	// Only the body string is forwarded; the call and the raw response are dropped.
    	if (null != listener&&!listener.disableListener())
    		listener.onSuccess(response, requestCode);
    }

    @Override
    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    	if (null != listener&&!listener.disableListener())
    		listener.upProgress(currentSize, totalSize, progress, networkSpeed, requestCode);
    }
}

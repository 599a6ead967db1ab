/*
 * Reports this device's push client id to the server once per non-null start command, then stops
 * itself. It reads the id stored under "clientid" in shared preferences and asks the push SDK for
 * one only when the stored value is empty. The id is signed and posted, and the listener stops the
 * service when the reply cannot be parsed, returns code 200 or 400, or fails at the network level.
 * Any other reply code leaves the service running.
 */
package com.ixvivel.ec.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.igexin.sdk.PushManager;
import com.ixvivel.cache.HttpHelper;
import com.ixvivel.cache.callback.ResponseListener;
import com.ixvivel.cache.model.ApiResponse;
import com.ixvivel.ec.ECApplication;
import com.ixvivel.libs.util.LogUtil;
import com.ixvivel.libs.util.SharedPrefsHelper;

public class UpLoadClientidService extends Service {

    /**
     * Assigned on each upload call but never read in this class.
     */
    private ECApplication application;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.e("上传设备信息结束");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it re-creates a sticky service, so a restart alone
        // sends nothing.
        if (intent!=null){
            uploadClientId(getApplicationContext());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void uploadClientId(final Context context){
        application=(ECApplication)getApplication();
        HttpParams params=new HttpParams();
        SharedPrefsHelper helper= SharedPrefsHelper.make(context);
        String client_id=helper.getStringData("clientid","");
        // The stored value takes priority; the SDK is queried only for an empty or missing
        // preference.
        params.put("client_id", TextUtils.isEmpty(client_id)?PushManager.getInstance().getClientid(this):client_id);
        // Request id 0 is passed through to every listener callback; this listener ignores it.
        HttpHelper.postCustomFixedParams("https://app.m.mall.example/v1/login/resetClientId", HttpHelper.customSignRequestParamsEC(params), 0, new ResponseListener() {
            @Override
            public boolean disableListener() {
                return false;
            }

            @Override
            public void onBefore(com.lzy.okgo.request.BaseRequest request, int id) {

            }

            @Override
            public void onCacheError(Call call, Exception exception, int id) {

            }

            @Override
            public void onCacheSuccess(String response, Call call, int id) {

            }

            @Override
            public void onSuccess(String response, int id) {
                LogUtil.d("asdas");
                LogUtil.json("httpJSON",response);
                ApiResponse apiResponse;
                try {
                    // An unparseable body stops the service without any log of the code.
                    apiResponse = JSONObject.parseObject(response, ApiResponse.class);
                }catch (JSONException exception){
                    stopSelf();
                    return;
                }
                // Only 200 and 400 end the service, so any other code keeps it alive until it is
                // stopped elsewhere.
                switch (apiResponse.getCode()) {
                    case 200:
                        stopSelf();
                        LogUtil.e("设备cid上传成功");
                        break;
                    case 400:
                        LogUtil.e("设备上传失败");
                        stopSelf();
                        break;
                }
            }

            @Override
            public void onAfter(String response, Exception exception, int id) {

            }

            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int id) {
                LogUtil.d("asdas");
            }

            @Override
            public void handleNetErr(Call call, Response response, Exception exception, int id) {
                // A network failure is not retried; the service simply ends.
                stopSelf();

            }
        });


    }
}

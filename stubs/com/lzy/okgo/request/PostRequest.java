/*
 * Stand-in for OkGo 2.x's com.lzy.okgo.request.PostRequest (not served): a form-encoded POST, multipart
 * when files were put.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.model.HttpParams;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected Request.Builder build(HttpUrl url) {
        RequestBody body;
        if (params.fileParamsMap.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> p : params.urlParamsMap.entrySet()) {
                for (String value : p.getValue()) form.add(p.getKey(), value);
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> p : params.urlParamsMap.entrySet()) {
                for (String value : p.getValue()) multipart.addFormDataPart(p.getKey(), value);
            }
            for (Map.Entry<String, List<HttpParams.FileWrapper>> p : params.fileParamsMap.entrySet()) {
                for (HttpParams.FileWrapper f : p.getValue()) {
                    multipart.addFormDataPart(p.getKey(), f.fileName, RequestBody.create(f.contentType, f.file));
                }
            }
            body = multipart.build();
        }
        // The body is sent unwrapped, so upProgress is never called, where OkGo 2.x wraps it to
        // report upload progress.
        return new Request.Builder().url(url).post(body);
    }
}

/*
 * Mutable holder for the server's reply envelope. It parses nothing, so an absent code stays 0 and
 * an absent msg or data stays null until a setter runs.
 */
package com.ixvivel.cache.model;

/**
 * 服务器返回的数据 {code, msg, data}；data 保留为 json 字符串，由各界面自己解析
 */
public class ApiResponse {
    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

/*
 * Serializable bean carried in an Intent from the update check to the update dialog. Fields are
 * plain and stay null or 0 until set, and nothing here compares versions.
 */
package com.ixvivel.ec.model;

import java.io.Serializable;

/**
 * The server's latest version (check_version) or a page's check_update request; passed to
 * UpdateDialogActivity as the Serializable extra "version".
 */
public class VersionInfo implements Serializable {

    /**
     * Fixed, so a serialized instance still deserializes after compatible field changes instead of
     * the JVM computing a new id from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String version;
    private String msg;
    /**
     * An int that is 0 when absent; readers decide what each value means.
     */
    private int constraint;
    private String download_url;
    private String apk_name;
    private int size;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getConstraint() {
        return constraint;
    }

    public void setConstraint(int constraint) {
        this.constraint = constraint;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getApk_name() {
        return apk_name;
    }

    public void setApk_name(String apk_name) {
        this.apk_name = apk_name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}

/*
 * Tracks one upload: the local file path and name, owner uid, resulting id, title, image and
 * details URLs, plus an integer status and a progress percent. It is Serializable with a fixed
 * serialVersionUID, so a task can be saved and restored as long as the field set stays compatible.
 */
package com.ixvivel.ec.model.upload;

import java.io.Serializable;

public class UploadTask implements Serializable {

    private static final long serialVersionUID = 13412332L;

    private String detailsUrl;
    private String filePath;
    private String fileName;
    private String uid;
    private String imgUrl;
    private String title;
    private String id;
    private int uploadStatus;
    /**
     * Stored exactly as given; nothing here limits it to 0 through 100.
     */
    private int percent;

    public String getDetailsUrl() {
        return detailsUrl;
    }

    /**
     * Mapping by accessor names sees the properties as flieName and fliePath, not as the field
     * names fileName and filePath.
     */
    public String getFlieName() {
        return fileName;
    }

    public String getFliePath() {
        return filePath;
    }

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getPercent() {
        return percent;
    }

    public String getTitle() {
        return title;
    }

    public String getUid() {
        return uid;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setDetailsUrl(String detailsUrl) {
        this.detailsUrl = detailsUrl;
    }

    public void setFlieName(String fileName) {
        this.fileName = fileName;
    }

    public void setFliePath(String filePath) {
        this.filePath = filePath;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
}

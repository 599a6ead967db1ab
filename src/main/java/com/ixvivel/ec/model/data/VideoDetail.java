/*
 * Describes one video in full: id, type, title, class id, image and cover URLs, video and web
 * URLs, tag, duration, resolution and three counters. Because it is Serializable with a fixed
 * serialVersionUID, an instance can be stored and restored as long as the field set stays
 * compatible. Every field is a plain mutable value behind a getter and setter, with no validation
 * or defaults beyond Java's own.
 */
package com.ixvivel.ec.model.data;

import java.io.Serializable;

public class VideoDetail implements Serializable {

    /**
     * Fixed at 1; changing it breaks deserializing instances written with the old value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The id is a string here, unlike the int id in FileInfo, so ids from the two classes can't be
     * compared directly.
     */
    private String id;
    private String type;
    private String title;
    private String class_id;
    private String img_url;
    private String video_url;
    private String video_cover;
    private String tag;
    /**
     * The only numeric field, and it reads 0 when never set, which looks the same as a real zero
     * duration.
     */
    private int video_duration;
    /**
     * The read, collect and share counts are strings, so callers must parse them before any
     * arithmetic, and null means the count was never set.
     */
    private String read_num;
    private String collect_num;
    private String share_num;
    private String web_url;
    private String resolution;

    public String getClass_id() {
        return class_id;
    }

    public String getCollect_num() {
        return collect_num;
    }

    public String getId() {
        return id;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getRead_num() {
        return read_num;
    }

    public String getResolution() {
        return resolution;
    }

    public String getShare_num() {
        return share_num;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getVideo_cover() {
        return video_cover;
    }

    public int getVideo_duration() {
        return video_duration;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public void setCollect_num(String collect_num) {
        this.collect_num = collect_num;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setRead_num(String read_num) {
        this.read_num = read_num;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setShare_num(String share_num) {
        this.share_num = share_num;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVideo_cover(String video_cover) {
        this.video_cover = video_cover;
    }

    public void setVideo_duration(int video_duration) {
        this.video_duration = video_duration;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }
}

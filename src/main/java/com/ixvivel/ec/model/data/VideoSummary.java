/*
 * Holds what is needed to play or link to one video: id, title, video and web URLs, cover and
 * duration. Unlike VideoListItem it carries both URLs rather than a single link. The explicit
 * no-argument constructor sets nothing, so every string starts null and the duration starts at 0
 * until the setters run.
 */
package com.ixvivel.ec.model.data;

public class VideoSummary {
    private String id;
    private String title;
    private String video_url;
    private String web_url;
    private String video_cover;
    private int video_duration;

    public VideoSummary() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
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

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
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

/*
 * A lighter record for one row of a video list: id, title, read count, cover, duration and a
 * single link URL. Unlike VideoDetail it does not implement Serializable, so Java serialization
 * cannot store it as it stands.
 */
package com.ixvivel.ec.model.data;

public class VideoListItem {

    private String id;
    private String title;
    /**
     * Read count is a string, as in VideoDetail, so parse it before comparing it as a number.
     */
    private String read_num;
    private String video_cover;
    /**
     * Reads 0 until set.
     */
    private int video_duration;
    private String link_url;

    public String getId() {
        return id;
    }

    public String getLink_url() {
        return link_url;
    }

    public String getRead_num() {
        return read_num;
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

    public void setId(String id) {
        this.id = id;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public void setRead_num(String read_num) {
        this.read_num = read_num;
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
}

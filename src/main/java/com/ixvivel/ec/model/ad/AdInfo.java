/*
 * Plain bean for one pre-roll ad. All fields are Strings and stay null until set. Readers must
 * parse showDuration themselves and pick the image field that matches the video ratio.
 */
package com.ixvivel.ec.model.ad;

/**
 * 视频前贴片广告：showType 为 "img"（按 showDuration 秒倒计时）或 "video"；图片按视频比例取
 * imgUrl（16:9）、imgRes1x1、imgRes4x5；点击打开 linkUrl。
 */
public class AdInfo {

    private String id;
    private String showType;
    /**
     * Seconds as text: "5" has to be parsed to 5 before it drives a countdown, and a null or
     * non-numeric value needs a fallback.
     */
    private String showDuration;
    private String imgUrl;
    /**
     * The suffixes give the image ratio as width x height: 1x1 is square and 4x5 is taller than
     * wide, while imgUrl holds the 16:9 image.
     */
    private String imgRes1x1;
    private String imgRes4x5;
    private String videoUrl;
    private String linkUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getShowDuration() {
        return showDuration;
    }

    public void setShowDuration(String showDuration) {
        this.showDuration = showDuration;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgRes1x1() {
        return imgRes1x1;
    }

    public void setImgRes1x1(String imgRes1x1) {
        this.imgRes1x1 = imgRes1x1;
    }

    public String getImgRes4x5() {
        return imgRes4x5;
    }

    public void setImgRes4x5(String imgRes4x5) {
        this.imgRes4x5 = imgRes4x5;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}

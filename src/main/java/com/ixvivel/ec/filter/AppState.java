/*
 * Builds every API URL by joining the single HOST constant with a versioned path. Each getter
 * returns a new string on every call and holds no state, so one shared instance serves all
 * screens.
 */
package com.ixvivel.ec.filter;

/**
 * 接口地址
 */
public class AppState {

    /**
     * Changing HOST moves every endpoint at once. Every path starts with /v1, so changing the
     * version means editing each getter.
     */
    private static final String HOST = "https://api.example";

    public String getStartupPage() {
        return HOST + "/v1/ad/startup";
    }

    public String getCommonEvent() {
        return HOST + "/v1/common/event";
    }

    public String getDiscoveryTabs() {
        return HOST + "/v1/video/tabs";
    }

    public String getIndexVideoUrl() {
        return HOST + "/v1/video/lists";
    }

    public String getIndexVideoChannelUrl() {
        return HOST + "/v1/video/channels";
    }

    public String getVideoSearch() {
        return HOST + "/v1/video/search";
    }

    public String getVideoSearchHotWord() {
        return HOST + "/v1/video/hotword";
    }

    public String getAdInfo() {
        return HOST + "/v1/ad/info";
    }

    public String getAdRead() {
        return HOST + "/v1/ad/read";
    }

    public String getVideoRecommend() {
        return HOST + "/v1/video/recommend";
    }

    public String getNextVideoDetailUrl() {
        return HOST + "/v1/video/next";
    }

    public String getRewardAdd() {
        return HOST + "/v1/reward/add";
    }

    public String getIndexArticleShareCallBackUrl() {
        return HOST + "/v1/share/callback";
    }

    public String getCheckMD5Url() {
        return HOST + "/v1/video/checkmd5";
    }

    public String getSubmitVideo() {
        return HOST + "/v1/video/submit";
    }
}

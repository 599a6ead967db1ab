/*
 * Holds the shared settings kept on the application object. The strings start null and the flag
 * starts false until a setter fills them.
 */
package com.ixvivel.ec.model;

/**
 * 公共配置（/common/config/setting）
 */
public class AppConfig {

    private String appid;
    private String domain_cookie;
    private String cookie_info;
    /**
     * False until set, so anything that reads it before the settings arrive sees false.
     */
    private boolean video_share_need_login;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getDomain_cookie() {
        return domain_cookie;
    }

    public void setDomain_cookie(String domain_cookie) {
        this.domain_cookie = domain_cookie;
    }

    public String getCookie_info() {
        return cookie_info;
    }

    public void setCookie_info(String cookie_info) {
        this.cookie_info = cookie_info;
    }

    public boolean isVideo_share_need_login() {
        return video_share_need_login;
    }

    public void setVideo_share_need_login(boolean video_share_need_login) {
        this.video_share_need_login = video_share_need_login;
    }
}

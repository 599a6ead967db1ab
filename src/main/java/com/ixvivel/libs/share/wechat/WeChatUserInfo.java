/*
 * Plain holder for a WeChat user's profile fields and a JSON string. It has one getter and setter
 * per field and does no validation. Every field is null until its setter is called.
 */
package com.ixvivel.libs.share.wechat;

public class WeChatUserInfo {
    private String openid;
    private String unionid;
    private String headImgUrl;
    private String nickName;
    private String sex;
    /**
     * json is set independently of the other fields, and nothing here keeps it consistent with
     * them.
     */
    private String json;

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getJson() {
        return json;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOpenid() {
        return openid;
    }

    public String getSex() {
        return sex;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}

/*
 * Plain getter-and-setter bean in which every field is a nullable String, even the times and image
 * sizes. Nothing here parses, validates or converts, so readers turn text into numbers themselves.
 * Fields missing from the payload stay null. The accessors keep the mix of camelCase and
 * snake_case names, so renaming one changes the key that a getter-based mapper reads or writes.
 */
package com.ixvivel.ec.model;

/**
 * A push message as the push payload carries it (parsed by fastjson) and as MessageStore keeps it.
 * time and sendTime are Unix seconds; serverid is the local receive time in milliseconds.
 */
public class PushMessage {

    /**
     * Written on receipt rather than by the sender, so two copies of one message received at
     * different moments get different values.
     */
    private String serverid;
    private String id;
    private String uid;
    private String type;
    private String title;
    private String content;
    private String imageUrl;
    private String link;
    private String linkName;
    /**
     * Seconds as text. To build a Java time, parse the value and multiply by 1000, e.g. "60"
     * becomes 60000 ms. serverid is already in milliseconds and needs no scaling.
     */
    private String time;
    private String sendTime;
    private String nickname;
    private String user_id;
    private String fromLogo;
    /**
     * Width and height are text as well, so parse both before computing a ratio, and expect null
     * when the payload leaves them out.
     */
    private String imageWidth;
    private String imageHeight;
    private String category;

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFromLogo() {
        return fromLogo;
    }

    public void setFromLogo(String fromLogo) {
        this.fromLogo = fromLogo;
    }

    public String getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(String imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}

/*
 * Holds the temporary upload credentials and the place to write to: access key id, secret and
 * security token, their expiration, plus bucket, host, directory, a callback URL and an integer
 * status. Every field is a plain string or int set through a setter; expiration stays an unparsed
 * string, so any expiry check must parse it first.
 */
package com.ixvivel.ec.model.upload;

public class OssCredentials {

    private String accessKeyId;
    private String securityToken;
    private String accessKeySecret;
    private String expiration;
    private String dir;
    private String host;
    /**
     * The field is callbackUrl, but its accessors are getCallback_url and setCallback_url, so
     * mapping by getter and setter names sees a property called callback_url.
     */
    private String callbackUrl;
    private String bucket;
    /**
     * Reads 0 until setStatus is called.
     */
    private int status;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getBucket() {
        return bucket;
    }

    public String getCallback_url() {
        return callbackUrl;
    }

    public String getDir() {
        return dir;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getHost() {
        return host;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public int getStatus() {
        return status;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setCallback_url(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

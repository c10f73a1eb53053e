/*
 * Holds one image's local file path and, once it is uploaded, the URL returned for it; both start
 * as null.
 */
package com.bridalia.app.v4.bean;

/**
 * 待上传的图片：本地路径path，上传后服务器返回的地址url
 */
public class ImageBean {

    private String path;

    private String url;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Holds the image-upload reply: the base status plus one images string.
 */
package com.bridalia.app.v4.http.response;

/**
 * 图片上传（/v4/uploadImages/）：data.images为图片地址组成的JSON对象字符串
 */
public class V4ResImages extends V4ResBase {

    private ImagesData data;

    public ImagesData getData() {
        return data;
    }

    public void setData(ImagesData data) {
        this.data = data;
    }

    /**
     * data：images
     */
    public static class ImagesData {

        /**
         * Kept as raw text even though it holds a JSON object, so the caller must parse it to get
         * the individual addresses.
         */
        private String images;

        public String getImages() {
            return images;
        }

        public void setImages(String images) {
            this.images = images;
        }
    }
}

/*
 * Represents one gallery image by its local path, with a flag for whether it is selected.
 */
package com.bridalia.app.v4.photoselector.model;

import java.io.Serializable;

/**
 * 相册中的一张图片:本地原图路径和是否被选中
 */
public class PhotoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * There is no setter, so the constructor fixes the path; the no-argument constructor leaves it
     * null.
     */
    private String originalPath;
    private boolean checked;

    public PhotoModel() {
    }

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Mutable so that the selector can toggle it in place.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

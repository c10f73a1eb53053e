/*
 * Starts an activity for a result, and turns the picker's returned path list back into PhotoModel
 * objects.
 */
package com.bridalia.app.v4.photoselector.util;

import android.app.Activity;
import android.content.Intent;

import com.bridalia.app.v4.photoselector.model.PhotoModel;
import com.bridalia.app.v4.photoselector.ui.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开图片选择页并取回选中的图片
 */
public class CommonUtils {

    /**
     * Opens any activity class with an explicit intent. Pair it with onActivityResult using the
     * same request code.
     */
    public static void launchActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    /**
     * 请求码与expectedCode相同且结果为RESULT_OK时,返回PhotoSelectorActivity带回的图片(按选择顺序);否则返回null
     */
    public static List<PhotoModel> onActivityResult(Activity activity, int requestCode, int resultCode,
                                                    Intent data, int expectedCode) {
        // A mismatched request code, a cancellation or a missing intent each give null, so callers
        // must check for null before using the list.
        if (requestCode != expectedCode || resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        ArrayList<String> paths = data.getStringArrayListExtra(PhotoSelectorActivity.KEY_PHOTOS);
        if (paths == null) {
            return null;
        }
        List<PhotoModel> photos = new ArrayList<PhotoModel>();
        for (String path : paths) {
            PhotoModel model = new PhotoModel(path);
            // Every returned model is marked checked because every path in the result was
            // selected, and the order follows the paths list.
            model.setChecked(true);
            photos.add(model);
        }
        return photos;
    }
}

/*
 * Downloads one image on whatever thread runs it and saves it as a JPEG under the public Pictures
 * folder. run loads the full-size bitmap through Glide, saveImageToGallery writes it and asks the
 * media scanner to index it, and run then calls exactly one callback method on that same thread.
 * The caller must run it off the main thread and switch threads itself before touching views in
 * the callback.
 */
package com.bridalia.app.v4.runnable;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 在子线程中下载图片并保存到相册目录（Pictures/bridalia），结果通过回调返回（回调仍在子线程）
 */
public class DownLoadImageService implements Runnable {

    private static final String FOLDER_NAME = "bridalia";

    private final Context context;
    private final String url;
    private final ImageDownLoadCallBack callBack;

    public DownLoadImageService(Context context, String url, ImageDownLoadCallBack callBack) {
        this.context = context;
        this.url = url;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        File file = null;
        try {
            // Blocks until Glide has decoded the bitmap at its original size, which is why this
            // must run on a worker thread.
            bitmap = Glide.with(context).load(url).asBitmap()
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            if (bitmap != null) {
                file = saveImageToGallery(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every exception above is only printed, so a missing bitmap, a failed mkdirs or a failed
        // write all end in onDownLoadFailed.
        if (bitmap != null && file != null && file.exists()) {
            callBack.onDownLoadSuccess(bitmap, file.getAbsolutePath());
        } else {
            callBack.onDownLoadFailed();
        }
    }

    private File saveImageToGallery(Bitmap bitmap) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER_NAME);
        // A folder that neither exists nor can be created yields null, which run reports as a
        // failure.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Names the file by the current time in milliseconds, e.g. a time of 1234 gives 1234.jpg.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } finally {
            fos.close();
        }
        // 通知相册刷新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file;
    }

    /**
     * 图片下载结果回调
     */
    public interface ImageDownLoadCallBack {

        void onDownLoadSuccess(File file);

        void onDownLoadSuccess(Bitmap bitmap, String path);

        void onDownLoadFailed();
    }
}

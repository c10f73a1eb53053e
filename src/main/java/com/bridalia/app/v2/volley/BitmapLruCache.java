/*
 * Two-level image cache for Volley's ImageLoader: bitmaps live in an in-memory LRU sized by byte
 * count and are mirrored as files in a "mzv2" folder under the app cache directory. On a memory
 * miss, getBitmap decodes the matching disk file and routes it through putBitmap, which refills
 * memory. Whenever putBitmap runs, it deletes Volley's own file with the same derived name, so
 * each image is kept on disk only once, in the app's own folder.
 */
package com.bridalia.app.v2.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.bridalia.app.v2.utils.FileUtils;
import com.bridalia.app.v2.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

     /**
      * Folder names under context.getCacheDir(): Volley's own disk cache, whose files get deleted,
      * and this class's disk cache.
      */
     private static final String VOLLEY_DEFAULT_CACHE_DIR = "volley";
     private static final String V2_DEFAULT_CACHE_DIR = "mzv2";

     private File volleyCacheDir = null;
     private File cacheDir = null;

     /**
      * maxSize is a byte budget, because sizeOf reports each entry in bytes.
      */
     public BitmapLruCache(Context context, int maxSize) {

          super(maxSize);

          volleyCacheDir = new File(context.getCacheDir(),
                  VOLLEY_DEFAULT_CACHE_DIR);
          cacheDir = new File(context.getCacheDir(), V2_DEFAULT_CACHE_DIR);

          if (!cacheDir.exists()) {
               cacheDir.mkdirs();
          }
     }

     /**
      * Byte size of the pixel data, e.g. a 100x50 ARGB_8888 bitmap has 400 row bytes, giving 400 *
      * 50 = 20000.
      */
     @Override
     protected int sizeOf(String key, Bitmap bitmap) {
          return bitmap.getRowBytes() * bitmap.getHeight();
     }

     @Override
     public Bitmap getBitmap(final String url) {

          LogUtil.d("Volley/Debug", "getBitmap called");

          // 首先尝试从内存缓存中取图片
          Bitmap bm = get(url);
          // 如果在内存中找不到图片,就试着在磁盘缓存中找一找
          if (null == bm) {

               LogUtil.i("Volley/Debug", "Bitmap is null,get from sdcard");
               // get file from disk cache
               File file = new File(cacheDir.getPath() + File.separator
                       + FileUtils.getFilenameForKey(url));

               // Disk and memory share the file name derived from the URL by
               // FileUtils.getFilenameForKey, so the same key finds both copies.
               if (file.exists()) {
                    LogUtil.i("Volley/Debug", "File Found:" + file.getPath());
                    // A failed decode gives null, which is returned as a cache miss and is never
                    // put into memory.
                    bm = BitmapFactory.decodeFile(file.getPath());

                    // 并将图片添加到缓存中
                    if (bm != null)
                         putBitmap(url, bm);
               } else {
                    LogUtil.w("Volley/Debug", "File Not Found:" + file.getPath());
               }
          }
          return bm;
     }

     /**
      * Also called by getBitmap after a disk hit; the file already exists then, so only the memory
      * put and the Volley file delete take effect.
      */
     @Override
     public void putBitmap(final String url, final Bitmap bitmap) {

          LogUtil.d("Volley/Debug", "putBitmap called");

          // 首先将图片添加到内存中
          put(url, bitmap);

          // 然后删除volley自带的内置缓存文件
          File volleyCache = new File(volleyCacheDir.getPath() + File.separator
                  + FileUtils.getFilenameForKey(url));
          if (volleyCache.exists()) {
               volleyCache.delete();

          }

          // Format follows the URL's file type: ".png" in any letter case saves as PNG, anything
          // else as JPEG, both at quality 90.
          String type = FileUtils.getFileType(url);
          // 然后将图片保存到磁盘缓存
          File cacheFile = new File(cacheDir.getPath() + File.separator
                  + FileUtils.getFilenameForKey(url));
          boolean exists = cacheFile.exists();

          try {
               // An existing file is never rewritten, so the first saved copy for a URL is kept.
               if (!exists) {
                    FileOutputStream out = new FileOutputStream(cacheFile);
                    if (type.equalsIgnoreCase(".png")) {
                         bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    } else {
                         bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                    out.close();

                    LogUtil.i("Volley/Debug", "Save File Success:" + cacheFile.getPath());
               }
          } catch (Exception e) {
               LogUtil.e("Volley/Debug", "Save File Failed:" + cacheFile.getPath());
               e.printStackTrace();

          }
     }
}

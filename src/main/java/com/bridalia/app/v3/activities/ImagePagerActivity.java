/*
 * Shows a full-screen, swipeable gallery of the image URLs passed in the starting Intent, with an
 * "n / total" page label. When the images are flagged as network images, it also shows a save
 * button that writes the current page's bitmap to a folder on external storage. The pager adapter
 * loads each page through Universal Image Loader, and its completion callback fills currBmpArr and
 * currNameArr at that page's index. onClick reads those slots at pager.getCurrentItem(), so a page
 * can be saved only after its image has finished loading.
 */
package com.bridalia.app.v3.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalia.app.R;
import com.bridalia.app.v2.utils.BitmapUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

public class ImagePagerActivity extends Activity implements View.OnClickListener{
	
    private static final String TAG = "ImagePagerActivity";
    private static final String STATE_POSITION = "STATE_POSITION";
    /**
     * Target folder for saved images, built once when the class loads; onCreate creates it with
     * mkdirs only in network mode.
     */
    private static final String IMG_DIR = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "bridalia" + File.separator + "Images";
    
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private ViewPager pager;
    private TextView tvIndex;  // 当前页码指示
    private int imgCount = 0;
    private boolean isFromNet = false;  // 是否是网络图片?
    private Bitmap[] currBmpArr;  // 存储当前加载完毕的图片位图--如果来源于网络
    private String[] currNameArr;  // 存储当前加载完毕的图片文件名称--如果来源于网络 
    private Toast mToast;  // Toast对象
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_image_pager);
        Bundle bundle = getIntent().getExtras();
        assert bundle != null;
        
        String[] imageUrls = bundle.getStringArray("com.bridalia.app.v3.IMAGES");
        int pagerPosition = bundle.getInt("com.bridalia.app.v3.IMAGE_POSITION", 0);
        isFromNet = bundle.getBoolean("com.bridalia.app.v3.IMAGE_NETWORK", false);
        // A restored page index takes priority over the one in the Intent, so rotation keeps the
        // page the user was on.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        // The images extra must be present: imageUrls.length throws if it is null, and the count
        // sizes the label and both cache arrays.
        imgCount = imageUrls.length;
        // Shared by every page: empty or failed URIs show the placeholder, loaded files are cached
        // on disk, and RGB_565 uses half the memory of ARGB_8888 per pixel.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.dft_career)
                .showImageOnFail(R.drawable.dft_career)
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter(imageUrls));
        pager.setCurrentItem(pagerPosition);
        // Only page selection matters here; it keeps the 1-based label in step, so position 0 of 5
        // reads "1 / 5".
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageSelected(int currPos) {
				tvIndex.setText((currPos + 1) + " / " + imgCount);
			}
        });
        // Sets the label for the starting page, because onPageSelected does not fire for the
        // initial setCurrentItem.
        tvIndex = (TextView) findViewById(R.id.img_vp_index);
        tvIndex.setText((pagerPosition + 1) + " / " + imgCount);
       
        // The bitmap and name arrays exist only in network mode, and onClick and onLoadingComplete
        // touch them only behind the same isFromNet check.
        if(isFromNet){
        	currBmpArr = new Bitmap[imgCount];
        	currNameArr = new String[imgCount];
        	findViewById(R.id.btn_img_save).setVisibility(View.VISIBLE);
        	findViewById(R.id.btn_img_save).setOnClickListener(this);
        	
        	File f = new File(IMG_DIR);
        	if(!f.exists()){
        		f.mkdirs();
        	}
        }
    }
	
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with a zoom-out animation for the closing screen.
        overridePendingTransition(0, R.anim.image_display_zoom_out);
    }
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the current page is saved; onCreate reads it back from STATE_POSITION.
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }
	
    /**
     * Builds one page per URL on demand; the returned object is the inflated layout itself, which
     * is what destroyItem removes and isViewFromObject compares.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private String[] images;
        private LayoutInflater inflater;

        ImagePagerAdapter(String[] images) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without attaching (false), then added by hand below, so the layout params
            // come from the container but the add happens once.
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            assert imageLayout != null;
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            LogUtil.d("MZImageLoader", "URL-->" + images[position]);
            // The listener captures this page's spinner and position, so each callback updates
            // only its own page and array slot.
            imageLoader.displayImage(images[position], imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // The toast message is the same for every failure type; the switch only picks
                    // the log line.
                    String message = "图片加载失败";
                    switch (failReason.getType()) {
	                    case IO_ERROR:
	                        LogUtil.e(TAG, "Input/Output error");
	                        break;
	                    case DECODING_ERROR:
	                        LogUtil.e(TAG, "Image can't be decoded");
	                        break;
	                    case NETWORK_DENIED:
	                        LogUtil.e(TAG, "Downloads are denied");
	                        break;
	                    case OUT_OF_MEMORY:
	                        LogUtil.e(TAG, "Out Of Memory error");
	                        break;
	                    case UNKNOWN:
	                        LogUtil.e(TAG, "Unknown error");
	                        break;
                    }
                    Toast.makeText(ImagePagerActivity.this, message, Toast.LENGTH_SHORT).show();
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                    
                    if(isFromNet){  // 如果是加载网络图片  则保存文件名和图片位图
                    	currBmpArr[position] = loadedImage;
                    	// The file name is the text after the last "/", so a URL ending in
                    	// /pics/b.jpg saves as b.jpg; with no "/", lastIndexOf gives -1 and the
                    	// whole URL is used.
                    	String currName = images[position].substring(images[position].lastIndexOf("/") + 1);
                    	currNameArr[position] = currName;
                    }
                }
            });

            // Adds the page at child index 0 of the pager.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter keeps no state of its own; restoreState is empty to
            // match.
            return null;
        }
    }
    
    /**
     * 弹出Toast警告
     * @param content  警告信息
     */
    private void showToast(String content){
        // Cancels any toast still showing so repeated taps replace the message instead of queuing
        // several.
        if(mToast != null)
          mToast.cancel();
        mToast = Toast.makeText(ImagePagerActivity.this, content, Toast.LENGTH_SHORT);
        mToast.show();
    }

	@Override
	public void onClick(View v) {
		if(isFromNet){
			try {
				// Both arrays are read at the page currently shown; a slot stays null until that
				// page's load completes.
				Bitmap currBmp = currBmpArr[pager.getCurrentItem()];
				String currName = currNameArr[pager.getCurrentItem()];
				if(v.getId() == R.id.btn_img_save){  // 保存图片
					// Saving a bitmap that is missing or already recycled is refused and reported
					// as a failure; any exception from saving also ends in the failure toast.
					if(currBmp != null && !currBmp.isRecycled()){
						BitmapUtil.saveBitmap(currBmp, IMG_DIR + File.separator + currName);
						showToast("保存成功");
					}else{
						showToast("保存失败");
					}
				}
			}catch(Exception e){
				LogUtil.e(TAG, "保存失败", e);
				e.printStackTrace();
				showToast("保存失败");
			}
		}
	}
	
}
